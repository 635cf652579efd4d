/*
 * Singleton wrapper over one private SharedPreferences file. It persists the launcher state,
 * download progress, temp file path, branch list and options. initialize must run with a Context
 * before any other method, since every accessor dereferences pref. Writes use apply, which commits
 * to disk asynchronously while a read right after already returns the new value.
 */
package com.solmevio.launcher.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmevio.launcher.core.state;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Settings {
    /**
     * The public field and getInstance return the same object, and both forms are used by callers
     * here.
     */
    public static final Settings instance = new Settings();

    public static Settings getInstance() {
        return instance;
    }

    SharedPreferences pref;

    public void initialize(Context context) {
        // Uses the application context, so the Context passed in is not the one held by the
        // preferences.
        pref = context.getApplicationContext().getSharedPreferences("", Context.MODE_PRIVATE);
    }

    public void saveState(state s) {
        pref.edit()
                .putString(Constants.STATE_MSG, s.toString())
                .apply();
    }

    public state loadState() {
        // Defaults to START when no state was saved. The value is written with toString and read
        // back through state.fromString.
        return state.fromString(pref.getString(Constants.STATE_MSG, state.START.name()));
    }


    public void saveTempFile(String fileName) {
        pref.edit()
                .putString(Constants.TEMP_FILE, fileName)
                .apply();
    }

    public void saveFullLen(int fullLength) {
        pref.edit()
                .putInt(Constants.FULL_LENGTH, fullLength)
                .apply();

    }

    /**
     * Returns 0 when no length was saved. downloadFile may store -1 when the server sends no
     * length.
     */
    public int getConnectionFullLength() {
        return pref.getInt(Constants.FULL_LENGTH, 0);
    }

    public String getTempFile() {
        // FileUtils.checkTempFile treats an empty result as no temp file.
        return pref.getString(Constants.TEMP_FILE, "");
    }

    public void saveDownloadState(int downloadedSize) {
        pref.edit()
                .putInt(Constants.D_COUNT, downloadedSize)
                .apply();

    }

    public int getDownloadState() {
        return pref.getInt(Constants.D_COUNT, 0);
    }

    /**
     * Stored as a set, so duplicates and order are lost: main, beta, main comes back as two
     * entries in any order.
     */
    public void saveBranches(String[] branches) {
        pref.edit()
                .putStringSet(Constants.BRANCHES, new HashSet<>(Arrays.asList(branches)))
                .apply();
    }

    public void saveLastUpdate(long dateTime) {
        pref.edit()
                .putLong(Constants.LAST_UPDATE, dateTime)
                .apply();
    }

    public long getLastUpdate() {
        return pref.getLong(Constants.LAST_UPDATE, 0);
    }

    public Set<String> loadBranches() {
        // The set returned by SharedPreferences must not be modified by callers.
        return pref.getStringSet(Constants.BRANCHES, new HashSet<>());
    }

    public void saveVersionCode(String versionCode) {
        pref.edit()
                .putString(Constants.VERSION_CODE, versionCode)
                .apply();
    }

    public String getVersionCode() {
        return pref.getString(Constants.VERSION_CODE, "");
    }

    public void saveLoadingUrl(String url) {
        pref.edit()
                .putString(Constants.URL, url)
                .apply();
    }

    public String getLoadingUrl() {
        // Falls back to the backend base URL when no link was saved.
        return pref.getString(Constants.URL, Constants.BASE_URL);
    }

    public String getCurrentBranch() {
        return pref.getString(Constants.CURRENT_BRANCH, "");
    }

    public void saveCurrentBranch(String currentBranch) {
        pref.edit()
                .putString(Constants.CURRENT_BRANCH, currentBranch)
                .apply();
    }

    public Boolean autoDownload() {
        // Auto download is off unless it has been set.
        return pref.getBoolean(Constants.DOWNLOAD_AUTO, false);
    }

    public void setAutoDownload(Boolean dl) {
        pref.edit()
                .putBoolean(Constants.DOWNLOAD_AUTO, dl)
                .apply();
    }

    public void savePercentage(int percentage) {
        pref.edit()
                .putInt(Constants.PERCENTAGE, percentage)
                .apply();
    }

    public int getPercentage() {
        return pref.getInt(Constants.PERCENTAGE, 0);
    }
}
