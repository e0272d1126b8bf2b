/*
 * Stand-in for the old Umeng push SDK <= 2.x (com.umeng.message), written for this build: the
 * SDK is not served any more. Only the members the app calls.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device token of this install: made once and kept in preferences.
 */
public class UmengRegistrar {

    private static final String PREFS = "umeng_push_stub";
    private static final String KEY_TOKEN = "device_token";

    public static synchronized String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
