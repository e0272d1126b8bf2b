/*
 * Stores the signed-in account's ids, tokens and phone number, plus the current chat, order and
 * free-ask values, in one private preferences file. Each named accessor is getString or putString
 * with a fixed key, so the same values can also be reached through the generic methods with that
 * key.
 */
package com.dalrito.lawyerframe;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences (file AppConfig.DATA_NAME_LAWYER). A missing string reads as "".
 */
public class Mysharedperferences {

    private static final String USER_ID = "userId";
    private static final String USER_TOKEN = "userToken";
    private static final String LAWYER_ID = "lawyerId";
    private static final String LAWYER_TOKEN = "lawyerToken";
    private static final String PHONE_NO = "phoneNo";
    private static final String CHAT_ID = "chatId";
    private static final String CHAT_STATUS = "chatStatus";
    private static final String ORDER_ID = "orderId";
    private static final String FREE_ASK_ID = "freeAskId";

    private static Mysharedperferences instance;

    /**
     * Created lazily, once per process. The method is synchronized so that two threads can't each
     * make an instance; the object holds no state besides its keys.
     */
    public static synchronized Mysharedperferences getIinstance() {
        if (instance == null) {
            instance = new Mysharedperferences();
        }
        return instance;
    }

    private SharedPreferences getPreferences(Context context) {
        // Goes through the application context, so any Context passed in, even a finishing
        // activity, reaches the same file.
        return context.getApplicationContext().getSharedPreferences(AppConfig.DATA_NAME_LAWYER, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public void putString(Context context, String key, String value) {
        // commit writes to disk before it returns; its success result is not checked.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public boolean getBoolean(Context context, String key) {
        // A key that was never written reads as false.
        return getPreferences(context).getBoolean(key, false);
    }

    public void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public String getUserId(Context context) {
        return getString(context, USER_ID);
    }

    public void setUserId(Context context, String userId) {
        putString(context, USER_ID, userId);
    }

    public void setUserToken(Context context, String token) {
        putString(context, USER_TOKEN, token);
    }

    public String getLawyerId(Context context) {
        return getString(context, LAWYER_ID);
    }

    public void setLawyerId(Context context, String lawyerId) {
        putString(context, LAWYER_ID, lawyerId);
    }

    public void setLawyerToken(Context context, String token) {
        putString(context, LAWYER_TOKEN, token);
    }

    public String getPhoneNo(Context context) {
        return getString(context, PHONE_NO);
    }

    public void setPhoneNo(Context context, String phoneNo) {
        putString(context, PHONE_NO, phoneNo);
    }

    public String getChatId(Context context) {
        return getString(context, CHAT_ID);
    }

    public void setChatId(Context context, String chatId) {
        putString(context, CHAT_ID, chatId);
    }

    public String getChatStatus(Context context) {
        return getString(context, CHAT_STATUS);
    }

    public void setChatStatus(Context context, String status) {
        putString(context, CHAT_STATUS, status);
    }

    public String getOrderId(Context context) {
        return getString(context, ORDER_ID);
    }

    public void setOrderId(Context context, String orderId) {
        putString(context, ORDER_ID, orderId);
    }

    public void setFreeAskId(Context context, String freeAskId) {
        putString(context, FREE_ASK_ID, freeAskId);
    }
}
