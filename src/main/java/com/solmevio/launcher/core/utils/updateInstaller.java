/*
 * Reports whether the file at the temp path held by Settings exists; any exception is logged and
 * gives false.
 */
package com.solmevio.launcher.core.utils;

import java.io.File;

public class updateInstaller {

    public static Boolean prepareTemp() {
        try {
            return new File(Settings.getInstance().getTempFile()).exists();
        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
            return false;
        }
    }

}
