/*
 * Stand-in for the old Umeng push SDK <= 2.x (com.umeng.message), written for this build: the
 * SDK is not served any more. Only the members the app calls. No push server is reached; a push
 * message is an Intent started on the service class set here.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps whether push is enabled and which service handles the messages.
 */
public class PushAgent {

    private static final String KEY_ENABLED = "enabled";
    private static PushAgent instance;

    private final SharedPreferences prefs;
    private Class<? extends UmengBaseIntentService> pushIntentServiceClass;

    private PushAgent(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(UmengRegistrar.PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void enable() {
        prefs.edit().putBoolean(KEY_ENABLED, true).apply();
    }

    public void disable() {
        prefs.edit().putBoolean(KEY_ENABLED, false).apply();
    }

    public boolean isEnabled() {
        return prefs.getBoolean(KEY_ENABLED, false);
    }

    public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> serviceClass) {
        pushIntentServiceClass = serviceClass;
    }
}
