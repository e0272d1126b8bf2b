/*
 * Shows orders from the shared OrderDataManager list through an adapter chosen by the subclass.
 * Paging results are appended to that list, and the start flag clears it when a different screen
 * opens. Push messages trigger a redraw of the adapter.
 */
package com.dalrito.lawyer.business.service.order;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.dalrito.lawyerframe.AbstractListActivity;
import com.dalrito.lawyerframe.push.MessageObserver;

import java.util.ArrayList;

/**
 * 订单显示列表
 */
public abstract class AbstractOrderListActivity extends AbstractListActivity {

    protected ArrayList<Order> data;
    protected AbstractOrderListAdapter abstractOrderListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerObserver();

    }

    @Override
    public BaseAdapter getBaseAdapter() {
        // Re-reads the singleton's list on each call, so data refers to the singleton's own list
        // object.
        data = OrderDataManager.getInstance().getData();
        // The adapter is built once, and later calls return the same instance.
        if (abstractOrderListAdapter == null) {
             abstractOrderListAdapter = getAbstractOrderListAdapter();
        }
        return abstractOrderListAdapter;
    }

    @Override
    public void clearData() {
        // This empties the singleton's cached list itself, because data is that same object.
        data.clear();
    }

    @Override
    public void requestSuccessed(String json, int curentPage, int size) {
        OrderDataManager.getInstance().saveData(this, json, curentPage, size);
    }

    @Override
    public boolean isDataEmpty() {
        return data == null || data.size() == 0;
    }

    @Override
    public void onCreatePrepare() {
        super.onCreatePrepare();
        // Uses this activity's name as the flag, so orders cached by a different screen are
        // emptied.
        OrderDataManager.getInstance().setStartflag(getCurrentActivityName());
    }


    private void registerObserver() {
        registerObserver(new MessageObserver() {
            @Override
            public void update() {
                // The adapter is null until getBaseAdapter has run, so a message that arrives
                // earlier is ignored.
                if (abstractOrderListAdapter != null) {
                    abstractOrderListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 如果有不同的订单列表显示，这里传入自己想要的adapter
     */
    public abstract AbstractOrderListAdapter getAbstractOrderListAdapter();


}
