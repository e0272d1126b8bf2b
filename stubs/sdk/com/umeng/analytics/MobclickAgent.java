/*
 * Stand-in for the old Umeng analytics SDK (com.umeng.analytics), written for this build: the
 * SDK is not served here. Only the members the app calls; nothing is counted or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
