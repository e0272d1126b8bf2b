/*
 * Keeps the signed-in lawyer's home-page data as raw JSON in shared preferences and turns it into
 * fields on demand. Each Context getter first calls analyzeLawyerJson, which re-parses the cached
 * JSON. Only when err.code is 0 does it refresh the lawyer fields and the service list; otherwise
 * the fields keep their earlier values. setSex, setNameTip and changeServiceStatus edit the cached
 * JSON, so later parses see the change, while setLawyerName, setLawyerHeadUrl and setIntroduce
 * change memory only. Ad data for the legal aid panel is cached separately under its own key.
 */
package com.dalrito.lawyer.home.main;

import android.content.Context;

import com.dalrito.lawyer.home.main.view.LegalAidFl.LegalAidFlEntity;
import com.dalrito.lawyerframe.Mysharedperferences;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理首页数据
 */
public class MainPageDataManage {
    //单例模式相关
    private volatile static MainPageDataManage ourInstance;
    /**
     * Preferences key under which saveLawyerJson stores the whole home-page response.
     */
    private static final String KEY="MainPageDataManage";
    private MainPageDataManage() {
    }
    /**
     * Uses double-checked locking: the volatile field lets the unlocked first check see a fully
     * built instance, and the lock ensures only one instance is created.
     */
    public static MainPageDataManage getInstance(){
        if(ourInstance==null){
            synchronized (MainPageDataManage.class){
                if(ourInstance==null){
                    ourInstance=new MainPageDataManage();
                }
            }
        }
        return ourInstance;
    }

    private LawyerEntity lawyerEntity;
    private String nameTip;
    private String introduce="";
    private int sex;
    private String district;
    private String city;
    private String lawyerId;
    private ArrayList<ServiceEntity> serviceEntityList;

    public ArrayList<ServiceEntity> getServiceEntityList(){
        return serviceEntityList;
    }
    /**
     *保存首页json数据
     */
    public void saveLawyerJson(Context context, String json){
        Mysharedperferences.getIinstance().putString(context,KEY,json);
    }

    /**
     * 获取首页json数据
     */
    public String getLawyerJson(Context context){
        // Returns the last response saved by saveLawyerJson, including the err block that
        // analyzeLawyerJson checks.
        return Mysharedperferences.getIinstance().getString(context,KEY);
    }

    public String getLawyerId(Context context){
        analyzeLawyerJson(context);
        return lawyerId;
    }

    public  String getDistrict(Context context){
        analyzeLawyerJson(context);
        return  district;
    }

    public String getCity(Context context){
        analyzeLawyerJson(context);
        return city;
    }
    public LawyerEntity getLawyerEntity(Context context){
        analyzeLawyerJson(context);
        return lawyerEntity;
    }

    public String getLawyerNameTip(Context context){
        analyzeLawyerJson(context);
        return nameTip;
    }

    public int getLawyerSex(Context context){
        analyzeLawyerJson(context);
        return sex;
    }

    public void setSex(Context context,int sex){
        this.sex=sex;
        // The field has already changed at this point, even if the cached JSON cannot be parsed.
        String json=getLawyerJson(context);
        try {
            JSONObject jsonObject=new JSONObject(json);
            JSONObject jsonLawyer=jsonObject.optJSONObject("lawyer");
            // Stored as text, so 1 becomes "1"; analyzeLawyerInfo reads it back with optInt, which
            // accepts numeric strings.
            jsonLawyer.put("sex",""+sex);
            saveLawyerJson(context,jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void setIntroduce(Context context,String json){

        try {
            JSONObject jsonObject=new JSONObject(json);
            // Only the "introduce" value is kept, and only in memory. A missing key gives an empty
            // string, and text that is not JSON leaves the old value.
            introduce=jsonObject.optString("introduce");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getIntroduce(){
        return introduce;
    }
    public void setNameTip(Context context,String nameTip){
        this.nameTip=nameTip;
        String json=getLawyerJson(context);
        try {
            JSONObject jsonObject=new JSONObject(json);
            JSONObject jsonLawyer=jsonObject.optJSONObject("lawyer");
            // Written under "notes", the key analyzeLawyerInfo reads nameTip from.
            jsonLawyer.put("notes",nameTip);
            saveLawyerJson(context,jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public ArrayList<LegalAidFlEntity> getLegalAidData(Context context){
        // Always returns a list, which stays empty when the saved text is not JSON or has no
        // "adList" array.
        ArrayList<LegalAidFlEntity> data=new ArrayList<LegalAidFlEntity>();
        String strJosn= Mysharedperferences.getIinstance().getString(context,"adListJson");
        try {
            JSONObject jsonObject=new JSONObject(strJosn);
            JSONArray adListArray=jsonObject.optJSONArray("adList");
            if(adListArray!=null){
                for(int i=0;i<adListArray.length();i++){
                    JSONObject adJson=adListArray.optJSONObject(i);
                    String adIdString=adJson.optString("adId");
                    String contentString=adJson.optString("content");
                    String picUrlString=adJson.optString("picURL");
                    String innerPicUrlString=adJson.optString("innerPicUrl");
                    LegalAidFlEntity legalAidFlEntity=new LegalAidFlEntity(adIdString,contentString,picUrlString,innerPicUrlString);
                    data.add(legalAidFlEntity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * This and the three methods below work on the entity from the last successful parse, so a
     * Context getter must have run first. Changes are not written to the cached JSON, and the next
     * parse replaces lawyerEntity.
     */
    public void setLawyerName(String name){
        lawyerEntity.setName(name);
    }

    public String getLawyerName(){
        return lawyerEntity.getName();
    }

    public void setLawyerHeadUrl(String headUrl){
        lawyerEntity.setHeadURL(headUrl);
    }

    public String getHeadUrl(){
        return lawyerEntity.getHeadURL();
    }

    public void changeServiceStatus(Context context, com.dalrito.lawyer.business.service.ServiceEntity serviceEntity){
        // Nothing happens until a parse has built serviceEntityList.
        if(serviceEntityList!=null){
            JSONArray jsonArray=new JSONArray();
            for(int i=0;i<serviceEntityList.size();i++){
                MainPageDataManage.ServiceEntity se=serviceEntityList.get(i);
                // Every entry with a matching serviceType takes the new on/off state, and all
                // entries, changed or not, are written back in list order. For example, types [1,
                // 2] with type 2 switched on give an array whose second object has isOn true.
                if(se.getServiceType()==serviceEntity.getServiceType()){
                    se.setIsOn(serviceEntity.isOn());
                }
                jsonArray.put(se.getJson());
            }
            String json=getLawyerJson(context);
            try {
                JSONObject jsonObject=new JSONObject(json);
                // Replaces the whole "serviceList" array in the cached response and leaves the
                // other keys as they were.
                jsonObject.put("serviceList",jsonArray);
                saveLawyerJson(context,jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void setAdListData(Context context,String json){
        Mysharedperferences.getIinstance().putString(context,"adListJson",json);
    }

    private void analyzeLawyerJson(Context context){
        String json=getLawyerJson(context);
        try {
            JSONObject jsonObject=new JSONObject(json);
            JSONObject jsonObjectErr=jsonObject.optJSONObject("err");
            int code=jsonObjectErr.optInt("code");
            if(code==0){
                JSONObject lawyerInfoJson=jsonObject.optJSONObject("lawyer");
                analyzeLawyerInfo(lawyerInfoJson);
                JSONArray serviceEntityJsonArray=jsonObject.optJSONArray("serviceList");
                analyzeServiceListInfo(serviceEntityJsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null array keeps the previous list. Otherwise a new list replaces it, so entries never
     * pile up across parses.
     */
    private void analyzeServiceListInfo(JSONArray serviceEntityJsonArray) {
        if(serviceEntityJsonArray!=null){
            serviceEntityList=new ArrayList<ServiceEntity>();
            for(int i=0;i<serviceEntityJsonArray.length();i++){
                JSONObject jsonObject=serviceEntityJsonArray.optJSONObject(i);
                ServiceEntity serviceEntity=analyzeServiceEntityJson(jsonObject);
                serviceEntityList.add(serviceEntity);
            }
        }
    }

    private ServiceEntity analyzeServiceEntityJson(JSONObject jsonObject){
        ServiceEntity serviceEntity=new ServiceEntity();
        // A non-object entry still yields an entity with type 0, switched off and with a null
        // name.
        if(jsonObject!=null){
            int serviceType=jsonObject.optInt("serviceType");
            boolean isOn=jsonObject.optBoolean("isOn");
            String serviceName=jsonObject.optString("serviceName");
            serviceEntity.setServiceType(serviceType);
            serviceEntity.setIsOn(isOn);
            serviceEntity.setServiceName(serviceName);
        }
        return serviceEntity;
    }
    private void analyzeLawyerInfo(JSONObject lawyerInfoJson){
        if(lawyerInfoJson!=null){
            // A new entity is built on each parse, so references handed out earlier keep the old
            // values.
            lawyerEntity=new LawyerEntity();
            String headUrl=lawyerInfoJson.optString("headURL");
            // optDouble returns NaN when the key is missing.
            double serviceScore=lawyerInfoJson.optDouble("serviceScore");
            int lawyerIdInt=lawyerInfoJson.optInt("lawyerIdId");
            nameTip=lawyerInfoJson.optString("notes");
            district=lawyerInfoJson.optString("district");
            city=lawyerInfoJson.optString("city");
            sex=lawyerInfoJson.optInt("sex");
            // Falls back to "lawyerId" when "lawyerIdId" is 0 or absent, so {"lawyerId":42} gives
            // 42 and lawyerId "42". With neither key the id is "0".
            if(lawyerIdInt==0){
                lawyerIdInt=lawyerInfoJson.optInt("lawyerId");
            }
            lawyerId=""+lawyerIdInt;
            int status=lawyerInfoJson.optInt("status");
            int favoriteNum=lawyerInfoJson.optInt("favoriteNum");
            String name=lawyerInfoJson.optString("name");
            lawyerEntity.setFavoriteNum(favoriteNum);
            lawyerEntity.setHeadURL(headUrl);
            lawyerEntity.setServiceScore(serviceScore);
            lawyerEntity.setLawyerIdId(lawyerIdInt);
            lawyerEntity.setStatus(status);
            lawyerEntity.setName(name);
        }
    }

    /**
     * Static nested class, so an instance serializes on its own, without a MainPageDataManage
     * object.
     */
    public static class ServiceEntity implements Serializable{
        private int serviceType;
        private boolean isOn;
        private String serviceName;

        public void setServiceType(int serviceType) {
            this.serviceType = serviceType;
        }

        public void setIsOn(boolean isOn) {
            this.isOn = isOn;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        public int getServiceType() {
            return serviceType;
        }

        public boolean getIsOn() {
            return isOn;
        }

        public String getServiceName() {
            return serviceName;
        }

        /**
         * Uses the same keys that analyzeServiceEntityJson reads, so the entries
         * changeServiceStatus writes back parse the same way.
         */
        public JSONObject getJson(){
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("serviceType",serviceType);
                jsonObject.put("serviceName",serviceName);
                jsonObject.put("isOn",isOn);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

    }



}
