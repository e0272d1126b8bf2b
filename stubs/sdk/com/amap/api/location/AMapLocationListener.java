/*
 * Stand-in for the old AMap location SDK 1.x (com.amap.api.location), written for this build:
 * the SDK is not served any more. Only the members the app calls.
 */
package com.amap.api.location;

import android.location.LocationListener;

/**
 * Receives the fixes asked for with LocationManagerProxy.requestLocationData.
 */
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
