/*
 * Stand-in for the old Umeng push SDK <= 2.x (com.umeng.message), written for this build: the
 * SDK is not served any more. Only the members the app calls. No push server is reached; a push
 * message is an Intent started on the app's push service.
 */
package com.umeng.message;

import android.content.Context;

/**
 * Keeps whether push is enabled.
 */
public class PushAgent {

    private static PushAgent instance;

    private boolean enabled;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void enable() {
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> serviceClass) {
    }
}
