/*
 * Third-level screen of the area picker: lists the areas of city secondCode under top entry
 * firstCode and stores the tapped row in the shared LocationDataManager3. This is the last level,
 * so a tap only records the name as level three and the code as the pending area code, and opens
 * no further screen.
 */
package com.dalrito.lawyer.login.areaFilters;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;

import com.dalrito.lawyer.home.PersonalCenter.goodarea.ModifyGoodAreaStep1;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class ThirdAreaListFilter extends  AreaListFilter{
    private String firstCode;
    private String secondCode;
    private ModifyGoodAreaStep1 modifyGoodAreaStep1;
    public ThirdAreaListFilter(ModifyGoodAreaStep1 modifyGoodAreaStep1,String firstCode,String secondCode){
        this.firstCode = firstCode;
        this.secondCode = secondCode;
        this.modifyGoodAreaStep1 = modifyGoodAreaStep1;
    }


    @Override
    public AdapterView.OnItemClickListener setOnItemClickListener(final ArrayList<LocationDataManager3.CityEntity> locationData, final AreaListAdapter areaListAdapter) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String code = locationData.get(position).getCode();
                String name = locationData.get(position).getName();

                // Clearing every row first keeps a single checked row, and notifyDataSetChanged
                // then redraws the list. Choosing the first row saves the city code under the name
                // 全部.
                for(int i = 0;i<locationData.size();i++){
                    locationData.get(i).setIsChecked(false);
                }
                locationData.get(position).setIsChecked(true);
                areaListAdapter.notifyDataSetChanged();
                LocationDataManager3.getInstance(getActivity()).saveArea3(name);
                LocationDataManager3.getInstance(getActivity()).saveAreaCode(code);


            }
        };
    }
    @Override
    public  ArrayList<LocationDataManager3.CityEntity> getData(){
        // Uses both codes given to the constructor; a pair of codes that matches nothing yields an
        // empty list.
        return LocationDataManager3.getInstance(getActivity()).getData3(firstCode,secondCode);
    };

}
