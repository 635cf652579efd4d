/*
 * Reads and writes the screens' flags, the check interval and the last-update time in one
 * SharedPreferences file. The file is reopened through the application context on every call.
 * Every setter uses apply, so a getter called straight afterwards sees the new value while the
 * disk write finishes later. A missing key falls back to a default: false for the flags, true for
 * first launch, 0 for the last update and times.getDefaultTime for the interval.
 */
package com.solmevio.launcher.UI_manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmevio.launcher.ui.times;
import com.solmevio.launcher.ui.view_utils.UIConstants;

/**
 * The screens' settings, kept in the same preferences as the core's Settings, so LAST_UPDATE is
 * one value for both.
 */
public class UISettings {
    /**
     * Holds no fields; every call reads from the preferences, so the instance carries no state of
     * its own.
     */
    private static final UISettings instance = new UISettings();

    public static UISettings getInstance() {
        return instance;
    }

    /**
     * Going through the application context means no activity is held. Android caches
     * SharedPreferences per file name, so calling this repeatedly returns the same object.
     */
    private SharedPreferences pref(Context context) {
        return context.getApplicationContext().getSharedPreferences("", Context.MODE_PRIVATE);
    }

    /**
     * Stays false until setBeta(true) runs.
     */
    public boolean isBeta(Context context) {
        return pref(context).getBoolean(UIConstants.BETA, false);
    }

    public void setBeta(boolean beta, Context context) {
        pref(context).edit().putBoolean(UIConstants.BETA, beta).apply();
    }

    public boolean IsEnableService(Context context) {
        return pref(context).getBoolean(UIConstants.SERVICE, false);
    }

    public void setServiceEnabled(boolean enabled, Context context) {
        pref(context).edit().putBoolean(UIConstants.SERVICE, enabled).apply();
    }

    public boolean isNightMode(Context context) {
        return pref(context).getBoolean(UIConstants.NIGHT_MODE, false);
    }

    public void setNightMode(Context context, boolean nightMode) {
        pref(context).edit().putBoolean(UIConstants.NIGHT_MODE, nightMode).apply();
    }

    public boolean getAutoOpen(Context context) {
        return pref(context).getBoolean(UIConstants.PREF_AUTO_OPEN, false);
    }

    public void setAutoOpen(Context context, boolean autoOpen) {
        pref(context).edit().putBoolean(UIConstants.PREF_AUTO_OPEN, autoOpen).apply();
    }

    /**
     * The re-check interval in milliseconds.
     */
    public long getElapsedTime(Context context) {
        // The fallback applies only until saveElapsedTime first stores a value; after that the
        // stored number wins.
        return pref(context).getLong(UIConstants.ELAPSED, times.getDefaultTime());
    }

    public void saveElapsedTime(long time, Context context) {
        pref(context).edit().putLong(UIConstants.ELAPSED, time).apply();
    }

    public long getLastUpdate(Context context) {
        // A result of 0 means no update time has been saved yet.
        return pref(context).getLong(UIConstants.LAST_UPDATE, 0);
    }

    public void saveLastUpdate(long dateTime, Context context) {
        pref(context).edit().putLong(UIConstants.LAST_UPDATE, dateTime).apply();
    }

    public boolean isFirstLaunch(Context context) {
        // Returns true until setLaunched runs. No method here sets the flag back to true, so the
        // change happens once per install of the preferences.
        return pref(context).getBoolean(UIConstants.FIRST_LAUNCH, true);
    }

    public void setLaunched(Context context) {
        pref(context).edit().putBoolean(UIConstants.FIRST_LAUNCH, false).apply();
    }
}
