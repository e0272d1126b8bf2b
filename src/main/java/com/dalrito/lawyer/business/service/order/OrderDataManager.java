/*
 * Process-wide cache of the order list, used by the order list screen and OrderUtils. Pages of
 * results are appended to one ArrayList, and the start flag empties it when a different screen
 * takes over. Status changes are written into the cached Order objects in place.
 */
package com.dalrito.lawyer.business.service.order;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDataManager {

    private static OrderDataManager ourInstance;

    private int page = 1;//记住当前加载的页码
    private int size = 20;//记住每个页面的个数
    private ArrayList<Order> data;//记住有多少数据
    private String startflag = "";//记录当前是从哪个页面打开的，如果发生改变需要清空数据

    public Order getSelectedOrder() {
        return selectedOrder;
    }

    public void setSelectedOrder(JSONObject object) {
        this.selectedOrder = new Order(object);
    }

    private Order selectedOrder;//记住最近的一次点击订单

    /**
     * Created lazily on the first call; the synchronized block and the second null check stop two
     * threads from each building an instance.
     */
    public static OrderDataManager getInstance() {
        if (ourInstance == null) {
            synchronized (OrderDataManager.class) {
                if (ourInstance == null) {
                    ourInstance = new OrderDataManager();
                }
            }
        }
        return ourInstance;
    }

    private OrderDataManager() {
        data = new ArrayList<Order>();
    }

    public int getPage() {
        return page;
    }

    public int getSize() {
        return size;
    }


    public ArrayList<Order> getData() {
        // Returns the live list, not a copy, so callers that clear it or add to it change the
        // cache.
        return data;
    }

    public void setStartflag(String startflag) {
        // A different caller name empties the list, while the same name keeps cached orders when
        // the screen is reopened.
        if (!this.startflag.equals(startflag)) {
            data.clear();
        }
        this.startflag = startflag;
    }


    /**
     * Appends to the existing orders and never clears. Refreshing must clear first or rows repeat.
     * Malformed JSON, or a reply without "orderList", fails before anything is added, so the list
     * stays unchanged.
     */
    public void saveData(Context context, String json, int page, int size) {
        // Page and size are stored before parsing, so they change even when the JSON is malformed.
        this.page = page;
        this.size = size;
        try {
            JSONArray jsonArray = new JSONObject(json).getJSONArray("orderList");
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object entry gives null here, and an Order with default fields is still
                // added.
                JSONObject orderJson = jsonArray.optJSONObject(i);
                Order order = new Order(orderJson);
                if (data == null) {
                    data = new ArrayList<Order>();
                }
                data.add(order);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void changeOrderId(long orderId, int status) {
        if (data == null || data.size() == 0) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            Order order = data.get(i);
            // Every entry with a matching id is updated, so duplicates all change; with no match
            // the list stays as it is.
            if (order.getOrderId() == orderId) {
                order.setStatus(status);
            }
        }
    }
}
