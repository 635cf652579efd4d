/*
 * Shared preference keys, refresh intervals in milliseconds, permission request codes and a
 * service id used across the launcher's screens.
 */
package com.solmevio.launcher.ui.view_utils;

public class UIConstants {
    public static final String PREF_AUTO_OPEN = "preferences.auto_open";
    public static final String MESSAGES = "msg";

    public static final String LAST_UPDATE = "last_update";
    public static final String FIRST_LAUNCH = "launch";
    public static final String NIGHT_MODE = "night_mode";
    public static final String ELAPSED = "elapsed_time";
    public static final String DOWNLOAD_AUTO = "download_auto";
    public static final String SERVICE = "service";
    public static final String BETA = "beta";

    /**
     * Each value is computed in int and widened to long; for example, 60 * 1000 * 60 * 12 =
     * 43,200,000 ms.
     */
    public final static long HOUR12 = 60 * 1000 * 60 * 12;
    public final static long HOUR8 = 60 * 1000 * 60 * 8;
    public final static long HOUR6 = 60 * 1000 * 60 * 6;
    public final static long HOUR4 = 60 * 1000 * 60 * 4;
    public final static long HOUR2 = 60 * 1000 * 60 * 2;
    public final static long HOUR1 = 60 * 1000 * 60;
    public final static long MIN30 = 60 * 1000 * 60 /2;


    /**
     * The codes differ, so onRequestPermissionsResult can tell which request an answer belongs to.
     */
    public static final int PERMISSION_STORAGE_REQUEST = 567;
    public static final int PERMISSION_INSTALL_REQUEST = 568;
    public static final int PERMISSION_BATTERY_REQUEST = 569;

    public static final int SERVICE_ID = 51;
}
