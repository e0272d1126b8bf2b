/*
 * Stand-in for the old AMap location SDK 1.x (com.amap.api.location), written for this build:
 * the SDK is not served any more. Only the members the app calls.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

/**
 * A fix with its city and district, and the error (code 0 when the fix is good).
 */
public class AMapLocation extends Location {

    private String city = "";
    private String district = "";
    private AMapLocException exception;

    /** A good fix made from Android's own location. */
    public AMapLocation(Location location, String city, String district) {
        super(location);
        this.city = city;
        this.district = district;
        this.exception = new AMapLocException(AMapLocException.ERROR_CODE_NONE, "success");
    }

    /** A failed fix. */
    public AMapLocation(String provider, AMapLocException exception) {
        super(provider);
        this.exception = exception;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
