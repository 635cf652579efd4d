/*
 * Static helpers that reset persisted download and timeout state through the Settings and
 * core_interface singletons.
 */
package com.solmevio.launcher.core.utils;

import com.solmevio.launcher.core.core_interface;

import java.io.File;

public class CleanUtils {
    public static void cleanDownload() {
        // Deletes the partial file first, then clears its saved byte count and path.
        File tempFile = new File(Settings.getInstance().getTempFile());
        if (tempFile.exists()) tempFile.delete();
        Settings.getInstance().saveDownloadState(0);
        // With the path emptied, FileUtils.checkTempFile reports no temp file from here on.
        Settings.getInstance().saveTempFile("");
        core_interface.getInstance().setPercentage(0);
    }

    public static void cleanTimeout() {
        core_interface.getInstance().setTimeOut(0L);
    }

    /**
     * Persists the core's current link and branch so they can be read back later.
     */
    public static void saveSettingsToStop(core_interface core) {
        Settings.getInstance().saveLoadingUrl(core.getLink());
        Settings.getInstance().saveCurrentBranch(core.getCurrentBranch());
    }
}
