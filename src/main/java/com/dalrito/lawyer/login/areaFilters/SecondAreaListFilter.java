/*
 * Second-level screen of the area picker: lists the cities under firstCode and records the user's
 * pick in the shared LocationDataManager3. Picking any row other than the first asks the owning
 * ModifyGoodAreaStep1 to open the third level for that city. The first row, the 全部 entry from
 * getData2, only records the selection.
 */
package com.dalrito.lawyer.login.areaFilters;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.dalrito.lawyer.home.PersonalCenter.goodarea.ModifyGoodAreaStep1;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class SecondAreaListFilter extends AreaListFilter {

    private ModifyGoodAreaStep1 modifyGoodAreaStep1;
    private String firstCode;
    public SecondAreaListFilter(ModifyGoodAreaStep1 modifyGoodAreaStep1,String firstCode) {
        this.firstCode = firstCode;
        this.modifyGoodAreaStep1 = modifyGoodAreaStep1;
    }


    @Override
    public AdapterView.OnItemClickListener setOnItemClickListener(final ArrayList<LocationDataManager3.CityEntity> locationData, final AreaListAdapter areaListAdapter) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Every row is unchecked before the tapped one is checked, so at most one row
                // shows as selected. The name is saved as level two of the area, and the code
                // becomes the pending area code.
                String name = locationData.get(position).getName();
                String secondCode = locationData.get(position).getCode();

                for (int i = 0; i < locationData.size(); i++) {
                    locationData.get(i).setIsChecked(false);
                }
                locationData.get(position).setIsChecked(true);
                areaListAdapter.notifyDataSetChanged();
                LocationDataManager3.getInstance(getActivity()).saveArea2(name);
                LocationDataManager3.getInstance(getActivity()).saveAreaCode(secondCode);

                // Position 0 carries the parent code rather than a city code, so it has no third
                // level to open.
                if(position != 0){
                    modifyGoodAreaStep1.goThirdAreaFilter(firstCode,secondCode);
                }

            }
        };
    }
    @Override
    public  ArrayList<LocationDataManager3.CityEntity> getData(){
        // Called from AreaListFilter.onCreate, after the constructor has already set firstCode.
        return LocationDataManager3.getInstance(getActivity()).getData2(firstCode);
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return false;
    }
}
