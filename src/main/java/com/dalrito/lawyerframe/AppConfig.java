/*
 * Compile-time constants for the app: debug and log switches, two version strings, two data names
 * and two app ids, all read as static fields.
 */
package com.dalrito.lawyerframe;

public class AppConfig {
    public static final boolean isDebug = false; //debug
    public static final boolean isShowLog = false; //debug

    public static final String VER_C = "2.3.0";
    public static final String VER_L = "2.3.0";

    public static final String DATA_NAME_DALRITO = "dalrito";
    public static final String DATA_NAME_LAWYER = "lawyer";

    public static final String APP_ID_C = "APP_ID_C_PLACEHOLDER";
    public static final String APP_ID_L = "APP_ID_L_PLACEHOLDER";
}
