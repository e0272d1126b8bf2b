/*
 * Application entry point whose startup adds nothing beyond the framework base class's own
 * onCreate.
 */
package com.dalrito.lawyer;

import com.dalrito.lawyerframe.BaseApplication;

public class LawyerApplicatioin extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
