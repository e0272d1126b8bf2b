/*
 * Base fragment that shows a list of CityEntity rows through one adapter. Each subclass supplies
 * the rows through getData and the click behaviour through setOnItemClickListener, and onCreate
 * calls both. The layout is built in onCreate, and onCreateView only hands it back.
 */
package com.dalrito.lawyer.login.areaFilters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrito.lawyer.R;

import java.util.ArrayList;

public abstract class AreaListFilter extends  Fragment{
    private AreaListAdapter areaListAdapter;
    private ArrayList<LocationDataManager3.CityEntity> data;
    private View view;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns the view built in onCreate, which the fragment lifecycle runs first, so nothing
        // is inflated here.
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(getActivity(), R.layout.area_list,null);
        listView = (ListView) view.findViewById(R.id.listView);
        data = new ArrayList<LocationDataManager3.CityEntity>();
        data.clear();
        data.addAll(getData());
        areaListAdapter = new AreaListAdapter(getActivity(), data);
        listView.setAdapter(areaListAdapter);
        // The listener gets the same list and adapter the ListView shows, so checking rows and
        // calling notifyDataSetChanged changes what is displayed.
        listView.setOnItemClickListener(setOnItemClickListener(data,areaListAdapter));
        areaListAdapter.notifyDataSetChanged();

    }

    public abstract AdapterView.OnItemClickListener setOnItemClickListener(ArrayList<LocationDataManager3.CityEntity> locationData,AreaListAdapter areaListAdapter);
    public abstract  ArrayList<LocationDataManager3.CityEntity> getData();


}
