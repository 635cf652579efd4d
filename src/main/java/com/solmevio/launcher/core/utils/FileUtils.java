/*
 * File helpers for the update package: a channel-based copy, the setup.apk location, size
 * formatting, and checks of the persisted temp download against the saved full length.
 * checkFileIncomplete builds on checkTempFile and clears all download state through CleanUtils
 * when the temp file is gone.
 */
package com.solmevio.launcher.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class FileUtils {
    /**
     * Replaces dst with a byte copy of src. Any exception, such as a missing src, gives false
     * after dst may already have been recreated empty.
     */
    public static Boolean copy(File src, File dst) {
        try {
            if (dst.exists()) {
                dst.delete();
            }
            dst.createNewFile();
            try (FileInputStream inStream = new FileInputStream(src);
                 FileOutputStream outStream = new FileOutputStream(dst)) {
                FileChannel inChannel = inStream.getChannel();
                FileChannel outChannel = outStream.getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
            }
            return true;
        } catch (Exception ex) {
            PrintUtil.printStackTrace(ex);
        }
        return false;
    }

    /**
     * Path of setup.apk in the Downloads directory, without the GUID prefix that downloads use.
     */
    public static File getSetupFile() {
        try {
            return new File(Constants.Directory + Constants.APK);
        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
            return null;
        }
    }

    /**
     * Example: 5,242,880 bytes gives 5.00. String.format uses the default locale, so the decimal
     * separator may be a comma.
     */
    public static String getSizeInMB(int fullLength) {
        float mb = fullLength / (1024.0f * 1024.0f);
        try {
            return String.format("%.2f", mb);
        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
            return "0";
        }
    }

    /**
     * True only when a non-null, non-empty path is saved and a file exists at that path.
     */
    public static boolean checkTempFile() {
        try {
            String tempFilePath = Settings.instance.getTempFile();
            if (tempFilePath == null)
                return false;
            if (tempFilePath.isEmpty())
                return false;
            File tempFile = new File(tempFilePath);
            return tempFile.exists();

        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
        }
        return false;
    }

    /**
     * True when the temp file is shorter than the saved full length. Example: 700,000 bytes on
     * disk against a saved 1,000,000 gives true.
     */
    public static boolean checkFileIncomplete() {
        try {
            // A missing temp file counts as incomplete, and the saved download state is reset
            // before returning.
            if (!checkTempFile()) {
                CleanUtils.cleanDownload();
                return true;
            }
            File tempFile = new File(Settings.getInstance().getTempFile());
            long fileSize = tempFile.length();
            int requiredFileSize = Settings.getInstance().getConnectionFullLength();
            return fileSize < requiredFileSize;
        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
            // Any error is also reported as incomplete.
            return true;
        }
    }
}
