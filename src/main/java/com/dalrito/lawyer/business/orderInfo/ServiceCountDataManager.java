/*
 * Holds the per-service order counts behind the list. A process-wide singleton caches the parsed
 * entries and keeps the raw JSON response in Mysharedperferences under one key. saveData stores
 * the response and rebuilds the cache in place. getData returns the cache when it has entries and
 * otherwise parses the stored JSON again. Each element of the response's serviceInfoList array
 * becomes a ServiceTypeEntity, whose serviceType the activity and adapter compare with the
 * constants below.
 */
package com.dalrito.lawyer.business.orderInfo;

import android.content.Context;

import com.dalrito.lawyerframe.Mysharedperferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCountDataManager {
    /**
     * These codes match the serviceType field of each entry in the response.
     */
    public static final int PRIVATE_LAWYER = 1;//智库服务
    public static final int IMAGE_TEXT_SERVICE = 2;//图文服务
    public static final int TELEPHONE_SERVICE = 3;//电话服务
    public static final int SIDE_SERVICE = 4;//旁听服务
    public static final int PRINCIPAL_AGENT = 5;//委托代理
    public static final int CONTRACT_EXPER = 6;//合同专家

    private static ServiceCountDataManager ourInstance;

    /**
     * Created lazily; the second null check inside the lock stops two threads from each creating
     * an instance.
     */
    public static ServiceCountDataManager getInstance() {
        if (ourInstance == null) {
            synchronized (ServiceCountDataManager.class) {
                if (ourInstance == null)
                    ourInstance = new ServiceCountDataManager();
            }
        }
        return ourInstance;
    }

    private ServiceCountDataManager() {
    }

    /**
     * The same storage key is used both to write the raw response and to read it back.
     */
    private String key = "ServiceCountDataManager";
    private ArrayList<ServiceTypeEntity> data;

    public ArrayList<ServiceTypeEntity> getData(Context context) {
        // An empty cache counts as missing: a new list is created and filled from storage, so an
        // empty stored list is parsed again on every call.
        if (data == null || data.size() == 0) {
            data = new ArrayList<>();
        } else {
            return data;
        }


        String json = Mysharedperferences.getIinstance().getString(context, key);
        try {
            // Example: {"serviceInfoList":[{...},{...}]} yields two entities in array order; if
            // the array is missing, an exception is thrown and the list stays empty.
            JSONObject jsobject = new JSONObject(json);
            JSONArray jsonArray = jsobject.getJSONArray("serviceInfoList");
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject yields null for entries that are not objects; the entity then
                // keeps its default values of 0 and null.
                JSONObject jsonItem = jsonArray.optJSONObject(i);
                ServiceTypeEntity serviceTypeEntity = new ServiceTypeEntity(jsonItem);
                data.add(serviceTypeEntity);
            }
        } catch (JSONException e) {
            // A parse error is only logged; entries added before the error stay in the returned
            // list.
            e.printStackTrace();
        }
        return data;
    }

    public void saveData(Context context, String json) {
        // The raw string is persisted before parsing, so even a response that fails to parse
        // replaces the stored copy.
        Mysharedperferences.getIinstance().putString(context, key, json);

        if (data == null) {
            data = new ArrayList<>();
        } else {
            // Cleared in place rather than replaced, so anyone holding this list, such as the
            // adapter, sees the new entries.
            data.clear();
        }
        try {
            JSONObject jsobject = new JSONObject(json);
            JSONArray jsonArray = jsobject.getJSONArray("serviceInfoList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonItem = jsonArray.optJSONObject(i);
                ServiceTypeEntity serviceTypeEntity = new ServiceTypeEntity(jsonItem);
                data.add(serviceTypeEntity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-static inner class, so each instance needs an enclosing ServiceCountDataManager; its
     * fields mirror the JSON keys of one list entry.
     */
    public class ServiceTypeEntity {
        private int serviceType;
        private String serviceName, imgURL;
        private int count, finished;

        public ServiceTypeEntity(JSONObject jsonObject) {
            if (jsonObject != null) {
                // Missing keys fall back to 0 from optInt and to an empty string from optString.
                serviceType = jsonObject.optInt("serviceType");
                serviceName = jsonObject.optString("serviceName");
                imgURL = jsonObject.optString("imgURL");
                count = jsonObject.optInt("count");
                finished = jsonObject.optInt("finished");
            }
        }

        public void setServiceType(int serviceType) {
            this.serviceType = serviceType;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        public void setImgURL(String imgURL) {
            this.imgURL = imgURL;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setFinished(int finished) {
            this.finished = finished;
        }

        public int getServiceType() {
            return serviceType;
        }

        public String getServiceName() {
            return serviceName;
        }

        public String getImgURL() {
            return imgURL;
        }

        public int getCount() {
            return count;
        }

        public int getFinished() {
            return finished;
        }
    }
}
