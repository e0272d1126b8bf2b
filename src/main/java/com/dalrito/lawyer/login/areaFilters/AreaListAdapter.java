/*
 * Binds the given list of area entities to rows, and getView styles each row by its entity's
 * checked flag. Recycled rows keep their two views in a ViewHolder. The adapter holds the list it
 * was given, so changes made to that list show once notifyDataSetChanged runs.
 */
package com.dalrito.lawyer.login.areaFilters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrito.lawyer.R;

import java.util.ArrayList;

/**
 * Rows of one level of the area picker: the area name, marked when its entity is checked. The
 * click listeners change the checked flags and call notifyDataSetChanged.
 */
public class AreaListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<LocationDataManager3.CityEntity> data;

    public AreaListAdapter(Context context, ArrayList<LocationDataManager3.CityEntity> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse. One is inflated and its two views are
        // cached in the tag, so later calls skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.area_list_item, null);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            holder.checkTv = (TextView) convertView.findViewById(R.id.checkTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LocationDataManager3.CityEntity cityEntity = data.get(position);
        holder.nameTv.setText(cityEntity.getName());
        // Both branches set the colour and the visibility, because a recycled row may still show
        // the other state.
        if (cityEntity.isChecked()) {
            holder.nameTv.setTextColor(context.getResources().getColor(R.color.c_47a8ef));
            holder.checkTv.setVisibility(View.VISIBLE);
        } else {
            holder.nameTv.setTextColor(context.getResources().getColor(R.color.c_666666));
            holder.checkTv.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView nameTv;
        TextView checkTv;
    }
}
