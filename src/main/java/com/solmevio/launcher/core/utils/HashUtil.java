/*
 * Checks the downloaded temp file against an MD5 string from the backend, and makes the random
 * GUIDs used in download file names.
 */
package com.solmevio.launcher.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public class HashUtil {

    /**
     * Hashes the file at the saved temp path in 8 KB blocks and compares hex strings without
     * regard to case. Any exception returns false, including a null md5API or a missing file.
     */
    public static Boolean validate(String md5API) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");

            File APKfile = new File(Settings.getInstance().getTempFile());
            PrintUtil.print("VALIDATE FILE", APKfile.getAbsolutePath());

            try (FileInputStream inStream = new FileInputStream(APKfile)) {
                byte[] bytes = new byte[8192];
                int read;
                while ((read = inStream.read(bytes)) > 0) digest.update(bytes, 0, read);
            }
            String md5File = convertHashToString(digest.digest());

            PrintUtil.print("MD5API", md5API);
            PrintUtil.print("MD5FILE", md5File);

            return md5API.toUpperCase(Locale.ROOT).equals(md5File.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
        }
        return false;
    }

    private static String convertHashToString(byte[] md5Bytes) {
        String returnVal = "";
        for (int i = 0; i < md5Bytes.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so each
            // byte gives exactly two digits. For example, 0x0a becomes 10a, then 0a.
            returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
        }
        return returnVal.toUpperCase();
    }

    public static String getGuid() {
        return UUID.randomUUID().toString();
    }


}
