/*
 * Parses the income-detail server reply and keeps the last loaded rows and total money string in
 * one shared instance. The activity passes each reply string to hasMore, analyzeTotalMoney and
 * jsonIncomeList. It then stores the merged list and total back through setMyData and
 * setTotalMoney, and reads the total again through getTotalMoney on a later start.
 * analyzeTotalMoney and setTotalMoney both write the same total field, so the last of them to run
 * decides what getTotalMoney returns.
 */
package com.dalrito.lawyer.business.incomeDetail;

import com.dalrito.lawyerframe.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名： IncomeDataManager.java
 *
 */

public class IncomeDataManager {

    /**
     * Created lazily by getInstance under a class lock, and held for the life of the process.
     */
    private static IncomeDataManager manager;
    private List<IncomeDetailActivity.IncomeEntity> myData;
    String total = null;

    private IncomeDataManager() {

    }


    public static IncomeDataManager getInstance() {
        if (manager == null) {
            synchronized (IncomeDataManager.class) {
                if (manager == null) {
                    manager = new IncomeDataManager();
                }
            }
        }
        return manager;
    }

    /**
     * Never returns null: on first use it creates and keeps an empty list.
     */
    public List<IncomeDetailActivity.IncomeEntity> getMyData() {
        if (myData == null) {
            myData = new ArrayList<IncomeDetailActivity.IncomeEntity>();
        }
        return myData;
    }


    /**
     * Keeps the caller's list itself, so later changes the activity makes to that list show up
     * here.
     */
    public void setMyData(List<IncomeDetailActivity.IncomeEntity> myData) {
        this.myData = myData;
    }


    /**
     * Returns the rows only when the reply's err.code is 0. Any other code returns null, and so
     * does a JSONException, including one thrown when "order" is missing. Missing row fields fall
     * back to the org.json defaults: 0 for ids and serviceType, an empty string for text, and NaN
     * for price.
     */
    public List<IncomeDetailActivity.IncomeEntity> jsonIncomeList(BaseActivity baseActivity, String resultStr) {

        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            JSONObject jsonErr = jsonObject.optJSONObject("err");
            int code = jsonErr.optInt("code");
            if (code == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("order");

                IncomeDetailActivity incomeDetailActivity = null;
                IncomeDetailActivity.IncomeEntity incomeEntity = null;

                List<IncomeDetailActivity.IncomeEntity> incomeEntityList = new ArrayList<IncomeDetailActivity.IncomeEntity>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject orderJson = jsonArray.optJSONObject(i);
                    long orderId = orderJson.optLong("orderId");
                    String orderNo = orderJson.optString("orderNo");
                    int serviceType = orderJson.optInt("serviceType", 0);
                    double price = orderJson.optDouble("price");
                    String serviceName = orderJson.optString("serviceName");


                    // IncomeEntity is an inner class, so each row needs an enclosing
                    // IncomeDetailActivity instance, and one is made here per row.
                    incomeDetailActivity = new IncomeDetailActivity();
                    incomeEntity = incomeDetailActivity.new IncomeEntity();


                    incomeEntity.setOrderId(orderId);
                    incomeEntity.setOrderNo(orderNo);
                    incomeEntity.setPrice(price);
                    incomeEntity.setServiceType(serviceType);
                    incomeEntity.setServiceName(serviceName);


                    if (incomeEntity != null) {
                        incomeEntityList.add(incomeEntity);
                    }
                }
                return incomeEntityList;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 用于解析是否还有更多数据
     */
    public boolean hasMore(String resultStr) {
        // Stays false when the reply cannot be parsed or has no "hasMore" key.
        boolean hasMore = false;
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            hasMore = jsonObject.optBoolean("hasMore");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hasMore;
    }

    /**
     * Returns an empty string when "totalMoney" is absent. On a parse failure it returns the total
     * already stored.
     */
    public String analyzeTotalMoney(String resultStr) {
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            total = jsonObject.optString("totalMoney");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return total;
    }

    public void setTotalMoney(String money) {
        total = money;
    }

    public String getTotalMoney() {
        return total;
    }


}
