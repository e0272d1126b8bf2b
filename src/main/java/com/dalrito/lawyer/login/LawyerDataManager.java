/*
 * Keeps the logged-in lawyer's profile as one JSON string in shared preferences under a fixed key,
 * and also stores the lawyer id and token as separate entries. saveData writes the raw string,
 * parses it into the fields and the LawyerEntity, then copies the id and token into their own
 * preference entries. The getters that take a Context re-read and re-parse the stored string on
 * each call, so they return what is stored, not what is in memory. The setters edit the stored
 * lawyer object and pass it back through saveData, and personal-space photos are kept under a
 * second key.
 */
package com.dalrito.lawyer.login;

import android.content.Context;

import com.dalrito.lawyer.home.PersonalCenter.LawyerSpacePicEntity;
import com.dalrito.lawyer.home.main.LawyerEntity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.Mysharedperferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LawyerDataManager {
    /**
     * Preference key of the full login JSON; every Context getter and setter reads or writes this
     * one entry.
     */
    private final String KEY = "LawyerDataManager";
    private String lawyerId;
    private String headURL;
    private String token;
    private String name;
    private String nameTip;
    private LawyerEntity entity;
    private int status;

    /**
     * Created lazily by getInstance with double-checked locking; clearData sets it back to null so
     * the next call builds a fresh instance.
     */
    private static LawyerDataManager ourInstance;

    public static LawyerDataManager getInstance() {
        if (ourInstance == null) {
            synchronized (LawyerDataManager.class) {
                if (ourInstance == null) {
                    ourInstance = new LawyerDataManager();
                }
            }
        }
        return ourInstance;
    }

    private LawyerDataManager() {
    }

    public LawyerEntity getEntity() {
        return entity;
    }

    public void setEntity(LawyerEntity entity) {
        this.entity = entity;
    }

    /**
     * Order matters: the string is stored before parsing, and the lawyer id entry is written from
     * whatever parsing left in the field. A token is written only when non-empty, so a response
     * without one keeps the previously stored token.
     */
    public void saveData(Context context, String result) {
        Mysharedperferences.getIinstance().putString(context, KEY, result);
        parserJson(result);
        Mysharedperferences.getIinstance().setLawyerId(context, lawyerId);
        if (!MyUtils.isEmpty(token)) {
            Mysharedperferences.getIinstance().setLawyerToken(context, token);
        }
    }

    /**
     * Parsing the empty string throws JSONException, so saveData sets lawyerId to "" but leaves
     * token at its last value and may write it back. The explicit empty token written afterwards
     * is what actually clears it.
     */
    public void clearData(Context context) {
        saveData(context, "");
        Mysharedperferences.getIinstance().setLawyerToken(context, "");
        ourInstance = null;
    }

    /**
     * Fills the fields from a body shaped like {token, lawyer:{name, headURL, nameTip, lawyerId,
     * status}}. Missing strings become "" and a missing status becomes -1. On a parse failure only
     * lawyerId is reset; the other fields keep their earlier values.
     */
    private void parserJson(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            token = jsonObject.optString("token");
            JSONObject lawyer = jsonObject.optJSONObject("lawyer");
            name = lawyer.optString("name");
            headURL = lawyer.optString("headURL");
            nameTip = lawyer.optString("nameTip");
            lawyerId = lawyer.optString("lawyerId");
            status = lawyer.optInt("status", -1);
            entity = new LawyerEntity();
            entity.setName(name);
            entity.setHeadURL(headURL);
        } catch (JSONException e) {
            e.printStackTrace();
            lawyerId = "";
        }

    }

    /**
     * 设置用户名
     *
     * @param context
     * @param name
     */
    public void setName(Context context, String name) {
        this.name = name;
        // Edits the stored JSON rather than only the field, because getName re-parses storage and
        // would otherwise return the old name.
        String result = Mysharedperferences.getIinstance().getString(context, KEY);
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject lawyer = jsonObject.optJSONObject("lawyer");
            lawyer.put("name", name);
            saveData(context, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存律师简介个人照片
     *
     * @param context
     * @param result
     */
    public void setPersonalSpaceList(Context context, String result) {
        Mysharedperferences.getIinstance().putString(context, "personalSpaceList", result);
    }

    /**
     * Expects {personalSpaceList:[{pic, personalSpaceId}, ...]}. If the stored text does not parse
     * or lacks the array, the list built so far is returned, which may be empty.
     */
    public List<LawyerSpacePicEntity> getPersonalSpaceList(Context context) {
        List<LawyerSpacePicEntity> pics = new ArrayList<>();
        String result = Mysharedperferences.getIinstance().getString(context, "personalSpaceList");
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray array = jsonObject.getJSONArray("personalSpaceList");
            for (int i = 0; i < array.length(); i++) {
                JSONObject picJson = array.getJSONObject(i);
                LawyerSpacePicEntity entity = new LawyerSpacePicEntity();
                entity.setPic(picJson.optString("pic"));
                entity.setPersonalSpaceId(picJson.optInt("personalSpaceId"));
                pics.add(entity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            lawyerId = "";
        }
        return pics;
    }

    public void setLawyerId(String lawyerId) {
        this.lawyerId = lawyerId;
    }

    /**
     * 设置头像
     *
     * @param context
     * @param headURL
     */
    public void setHeadURL(Context context, String headURL) {
        this.headURL = headURL;
        String result = Mysharedperferences.getIinstance().getString(context, KEY);
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject lawyer = jsonObject.optJSONObject("lawyer");
            lawyer.put("headURL", headURL);
            saveData(context, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName(Context context) {
        String result = Mysharedperferences.getIinstance().getString(context, KEY);
        parserJson(result);
        return name;
    }

    /**
     * Reads the separate preference entry written by saveData, not the JSON under KEY, so
     * setLawyerId does not change what this returns.
     */
    public String getLawyerId(Context context) {
        return Mysharedperferences.getIinstance().getLawyerId(context);
    }

    public String getHeadURL(Context context) {
        String result = Mysharedperferences.getIinstance().getString(context, KEY);
        parserJson(result);
        return headURL;
    }

    /**
     * Returns -1 when the stored lawyer object has no status; LoginActivity branches on this
     * value.
     */
    public int getStatus(Context context) {
        String result = Mysharedperferences.getIinstance().getString(context, KEY);
        parserJson(result);
        return status;
    }

    public String getToken(Context context) {
        String result = Mysharedperferences.getIinstance().getString(context, KEY);
        parserJson(result);
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNameTip(Context context) {
        String result = Mysharedperferences.getIinstance().getString(context, KEY);
        parserJson(result);
        return nameTip;
    }

    /**
     * 设置审核提示
     */
    public void setNameTip(Context context, String nameTip) {
        this.nameTip = nameTip;
        String result = Mysharedperferences.getIinstance().getString(context, KEY);
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject lawyer = jsonObject.optJSONObject("lawyer");
            lawyer.put("nameTip", nameTip);
            saveData(context, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置认证状态
     */
    public void setStatus(Context context, int status) {
        this.name = name;
        String result = Mysharedperferences.getIinstance().getString(context, KEY);
        // As in setName, the new value reaches getStatus only once saveData stores the edited JSON
        // and re-parses it.
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject lawyer = jsonObject.optJSONObject("lawyer");
            lawyer.put("status", status);
            saveData(context, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
