/*
 * Stand-in for the old Umeng push SDK <= 2.x (com.umeng.message), written for this build: the
 * SDK is not served any more. Only what the app's push service uses.
 */
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's push service: each push message arrives as an Intent and goes to onMessage.
 */
public abstract class UmengBaseIntentService extends IntentService {

    public UmengBaseIntentService() {
        super("UmengBaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onMessage(this, intent);
    }

    protected void onMessage(Context context, Intent intent) {
    }
}
