/*
 * Keeps one JSON string of verification data in shared preferences under a single key, behind a
 * lazily created singleton; setStatus merges a status into that string and clearData blanks it.
 */
package com.dalrito.lawyer.login;

import android.content.Context;

import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.Mysharedperferences;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyDataManager {

    private static final String KEY = "VerifyDataManager";

    private static volatile VerifyDataManager verifyDataManager;

    private VerifyDataManager() {

    }

    /**
     * Double-checked locking on the volatile field makes concurrent first calls share one
     * instance.
     */
    public static VerifyDataManager getInstance() {
        if (verifyDataManager == null) {
            synchronized (VerifyDataManager.class) {
                if (verifyDataManager == null) {
                    verifyDataManager = new VerifyDataManager();
                }
            }
        }
        return verifyDataManager;

    }

    public void saveData(Context context, String verifyJson) {
        Mysharedperferences.getIinstance().putString(context, KEY, verifyJson);
    }

    public String getData(Context context) {
        return Mysharedperferences.getIinstance().getString(context, KEY);
    }

    /**
     * Stored {"a":1} becomes {"a":1,"status":"3"} for status 3; the value is written as a string,
     * which optInt reads back as a number.
     */
    public void setStatus(Context context, int status) {
        String jsonStr = getData(context);
        try {
            JSONObject object;
            if (MyUtils.isEmpty(jsonStr)) {
                object = new JSONObject();
            } else {
                object = new JSONObject(jsonStr);
            }
            object.put("status", status + "");
            saveData(context, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dropping the instance makes the next getInstance build a new one.
     */
    public void clearData(Context context) {
        saveData(context, "");
        verifyDataManager = null;
    }

}
