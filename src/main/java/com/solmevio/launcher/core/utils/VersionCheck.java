/*
 * Compares the installed version code of one fixed package against the version stored in core. It
 * also checks the install, storage and network permissions the updater needs, and whether an
 * update branch is selected. Results are written back into core through setLastVersion,
 * setPermissionCode and setCurrentBranch, so later steps read them from there.
 */
package com.solmevio.launcher.core.utils;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.solmevio.launcher.core.core_interface;

public class VersionCheck {

    /**
     * Returns true when the stored last version is higher than the installed one, when the context
     * is null, or when the package is not installed. For example, stored "42" with installed 40
     * gives true, while installed 42 writes "42" back and gives false. Any other exception is
     * logged and gives false.
     */
    public static Boolean isNewVersion(core_interface core) {
        try {
            if (core.getContext() == null) {
                return true;
            }
            PackageInfo pInfo = core.getContext().getPackageManager().getPackageInfo("com.ovip.icebergmaster", 0);
            // API 28 and above compare long version codes; older releases fall back to the int
            // versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // A stored value that is not a number throws here; the generic catch turns that
                // into false rather than an update.
                long lastVersion = Long.parseLong(core.getLastVersion());
                long thisVersion = pInfo.getLongVersionCode();

                if (thisVersion >= lastVersion) {
                    core.setLastVersion(String.valueOf(thisVersion));
                    return false;
                }

                return true;
            } else {
                int lastVersion = Integer.parseInt(core.getLastVersion());
                int thisVersion = pInfo.versionCode;
                if (thisVersion >= lastVersion) {
                    core.setLastVersion(String.valueOf(thisVersion));
                    return false;
                }
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The package not being installed is treated as needing an install.
            return true;
        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
            return false;
        }
    }

    /**
     * checking permissons
     * 987			permissions not applied
     * 986			no internet
     * 985			cannot install
     * 1000 		perfect
     */
    public static Boolean checkPermission(core_interface core) {
        // Checks run in a fixed order and stop at the first failure, so only that failure's code
        // is stored. Write and read storage share one code, and internet and Wi-Fi state share
        // another.
        if (!core.getContext().getPackageManager().canRequestPackageInstalls()) {
            core.setPermissionCode(Constants.REQURE_PERMISSION_INSTALL);
            return false;
        }
        if (ContextCompat.checkSelfPermission(core.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            core.setPermissionCode(Constants.REQURE_PERMISSION_EXTERNAL_STORAGE);
            return false;
        }
        if (ContextCompat.checkSelfPermission(core.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            core.setPermissionCode(Constants.REQURE_PERMISSION_EXTERNAL_STORAGE);
            return false;
        }
        if (ContextCompat.checkSelfPermission(core.getContext(), Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            core.setPermissionCode(Constants.REQURE_PERMISSION_INTERNET);
            return false;
        }
        if (ContextCompat.checkSelfPermission(core.getContext(), Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            core.setPermissionCode(Constants.REQURE_PERMISSION_INTERNET);
            return false;
        }
        core.setPermissionCode(Constants.REQURE_PERMISSION_ALL_GRANTED);
        return true;
    }

    /**
     * True only when core's branch is non-empty and equals, case-sensitively, one entry of
     * strings; an empty array gives false.
     */
    public static boolean checkBranch(core_interface core, String[] strings) {
        if (core.getCurrentBranch() == null || core.getCurrentBranch().isEmpty()) {
            return false;
        }
        for (String branch : strings) {
            if (core.getCurrentBranch().equals(branch)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies the branch saved in Settings into core before checking it. An empty saved branch
     * returns false and leaves core's branch unchanged.
     */
    public static boolean isBranchSelected(core_interface core) {
        if(Settings.getInstance().getCurrentBranch().isEmpty()){
            return false;
        }
        core.setCurrentBranch(Settings.getInstance().getCurrentBranch());
        if(core.getCurrentBranch()==null){
            return false;
        } else return !core.getCurrentBranch().isEmpty();
    }
}
