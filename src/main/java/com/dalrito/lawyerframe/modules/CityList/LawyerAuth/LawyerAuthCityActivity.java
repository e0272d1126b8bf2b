/*
 * One ListView shows the three levels in turn: showLevel sets the title, loads that level's rows
 * and gives the list a new adapter of their names. A row click stores the chosen entity and goes
 * one level deeper, and a click at the district level returns the result. province and city are
 * set on the way down and read when a deeper level is built, so levels 2 and 3 are reached only
 * after a click at the level above.
 */
package com.dalrito.lawyerframe.modules.CityList.LawyerAuth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalrito.lawyer.login.areaFilters.LocationDataManager3;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.util.ArrayList;

/**
 * Picks the city and district of the lawyer's verification: province, then city, then district
 * from the area data of LocationDataManager3. Returns RESULT_OK with "selectData1Str" (city name)
 * and "selectData2Str" (district name). Back steps up one level.
 */
public class LawyerAuthCityActivity extends BaseActivity {

    private MyTitle myTitle;
    private ListView cityListView;

    private LocationDataManager3 locationDataManager;
    /**
     * 1 province, 2 city, 3 district.
     */
    private int level;
    private LocationDataManager3.CityEntity province;
    private LocationDataManager3.CityEntity city;
    /**
     * The entities behind the rows on screen, in the same order as the adapter's names, so a click
     * position indexes them directly.
     */
    private ArrayList<LocationDataManager3.CityEntity> rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lawyer_auth_city);
        myTitle = (MyTitle) findViewById(R.id.title);
        myTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        cityListView = (ListView) findViewById(R.id.cityListView);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(rows.get(position));
            }
        });
        locationDataManager = LocationDataManager3.getInstance(this);
        showLevel(1);
    }

    private void onRowClick(LocationDataManager3.CityEntity entity) {
        if (level == 1) {
            province = entity;
            showLevel(2);
        } else if (level == 2) {
            city = entity;
            showLevel(3);
        } else {
            Intent intent = new Intent();
            // Only the city and district names are returned; the province is not.
            intent.putExtra("selectData1Str", city.getName());
            intent.putExtra("selectData2Str", entity.getName());
            setResult(RESULT_OK, intent);
            // Finishes every live instance of this activity through the registry, this one
            // included.
            closeActivity(LawyerAuthCityActivity.this.getClass().getName());
        }
    }

    /**
     * The lists of levels 2 and 3 start with a "全部" row for the parent, which is left out here:
     * a city and a district must be chosen.
     */
    private void showLevel(int level) {
        this.level = level;
        if (level == 1) {
            myTitle.setTitleName("选择城市");
            rows = locationDataManager.getData1();
        } else if (level == 2) {
            myTitle.setTitleName(province.getName());
            rows = locationDataManager.getData2(province.getCode());
            if (!rows.isEmpty()) {
                // Drops just the first row. An empty list stays empty and shows no rows.
                rows.remove(0);
            }
        } else {
            myTitle.setTitleName(city.getName());
            rows = locationDataManager.getData3(province.getCode(), city.getCode());
            if (!rows.isEmpty()) {
                rows.remove(0);
            }
        }
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.size(); i++) {
            names.add(rows.get(i).getName());
        }
        // A new adapter for each level keeps the click positions in step with the current rows.
        cityListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onBackPressed() {
        if (level > 1) {
            // Going back from level 3 reloads the cities of the stored province; city keeps its
            // old value until the next click replaces it.
            showLevel(level - 1);
        } else {
            closeActivity(LawyerAuthCityActivity.this.getClass().getName());
        }
    }
}
