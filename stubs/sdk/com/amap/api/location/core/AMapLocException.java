/*
 * Stand-in for the old AMap location SDK 1.x (com.amap.api.location), written for this build:
 * the SDK is not served any more. Only the members the app calls.
 */
package com.amap.api.location.core;

/**
 * The outcome of a location fix: error code 0 means success.
 */
public class AMapLocException extends Exception {

    public static final int ERROR_CODE_NONE = 0;
    public static final int ERROR_CODE_FAILURE = 1;

    private final int errorCode;

    public AMapLocException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
