/*
 * Stores a lawyer's "goodAtCityList" as a raw JSON string in shared preferences under a key per
 * lawyer, and parses it back into GoodAreaEntity objects on request. One lazily created instance
 * is shared, and the parsed list lives in a static field that each read rebuilds.
 */
package com.dalrito.lawyer.login.lawyermorinfo;

import android.content.Context;

import com.dalrito.lawyerframe.Mysharedperferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LawyerGoodAreaManager {
    private static ArrayList<GoodAreaEntity> goodAreaEntities;
    /**
     * Prefix joined with the lawyer id, so each lawyer's list sits under its own preference key,
     * e.g. "LawyerGoodAreaManager42" for id 42.
     */
    private String key = "LawyerGoodAreaManager";
    private static  LawyerGoodAreaManager ourInstance;


    public static LawyerGoodAreaManager getInstance() {
        // Double-checked creation: the lock is taken only while no instance exists yet.
        if (ourInstance == null) {
            synchronized (LawyerGoodAreaManager.class) {
                if (ourInstance == null) {
                    ourInstance = new LawyerGoodAreaManager();
                    goodAreaEntities = new ArrayList<>();
                }
            }
        }
        return ourInstance;
    }

    private LawyerGoodAreaManager() {

    }

    /**
     * Overwrites any list stored earlier for the same lawyer id.
     */
    public void saveData(Context context, String lawyerId, String jsonStr) {
        Mysharedperferences.getIinstance().putString(context, key+lawyerId, jsonStr);
    }

    public ArrayList<GoodAreaEntity> getGoodAreaList(Context context, String lawyerId) {
        goodAreaEntities.clear();
        String jsonData = Mysharedperferences.getIinstance().getString(context, key+lawyerId);
        parserJsonData(jsonData);
        // The list returned is the one parserJsonData just built, so entries from an earlier call
        // are not carried over.
        return goodAreaEntities;
    }

    private void parserJsonData(String jsonData) {
        // A fresh list per parse; entries added before a parse error stay in it.
        goodAreaEntities = new ArrayList<GoodAreaEntity>();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray jsonArray = jsonObject.optJSONArray("goodAtCityList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject contractJson = jsonArray.optJSONObject(i);
                // Array items that are not JSON objects are skipped.
                if (null != contractJson) {
                    GoodAreaEntity goodAreaEntity = new GoodAreaEntity();
                    goodAreaEntity.setAreacode(contractJson.optString("areacode"));
                    goodAreaEntity.setAreaname(contractJson.optString("areaname"));
                    goodAreaEntities.add(goodAreaEntity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class GoodAreaEntity{
        private String areacode;
        private String areaname;
        /**
         * Never filled from JSON; it only holds UI selection state and starts as false.
         */
        private boolean isSelected; //前段专用

        public boolean isSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public String getAreacode() {
            return areacode;
        }

        public void setAreacode(String areacode) {
            this.areacode = areacode;
        }

        public String getAreaname() {
            return areaname;
        }

        public void setAreaname(String areaname) {
            this.areaname = areaname;
        }
    }

}
