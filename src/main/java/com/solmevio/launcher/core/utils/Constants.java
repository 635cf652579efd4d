/*
 * Shared constants: branch names, timeout bounds and periods in milliseconds, SharedPreferences
 * keys, the backend base URL, file locations, user-facing texts and request codes.
 */
package com.solmevio.launcher.core.utils;

import android.os.Environment;

import java.io.File;

public class Constants {

    public static final String MAIN = "main";
    public static final String BETA = "beta";
    /**
     * Timeouts in milliseconds, ranging from 3 to 10 seconds with 5 seconds as the default.
     */
    public static final Long TIMEOUT_MIN = 3000L;
    public static final Long TIMEOUT_DEF = 5000L;
    public static final Long TIMEOUT_MAX = 10000L;

    public static final Long DELAY = 500L;
    public static final Long PERIOD = 1000L;
    /**
     * Two hours in milliseconds: 1000 * 60 * 60 * 2 = 7,200,000.
     */
    public static final Long MESSAGES_TIMEOUT = 1000L * 60L * 60L * 2L;
    // Бэкэнд

    public static final String BASE_URL = System.getProperty("launcher.api", "http://launcher-api.example:45080/");

    /**
     * SharedPreferences key under which Settings keeps the absolute path of the file being
     * downloaded.
     */
    public static final String TEMP_FILE = "tmp";
    /**
     * Key for the saved state text that Settings.loadState reads back.
     */
    public static final String STATE_MSG = "STATE";
    public static final String PACKAGE_INSTALLED_ACTION = "com.solmevio.launcher.SESSION_API_PACKAGE_INSTALLED";

    public static final String URL = "url";
    public static final String MD5 = "md5";
    /**
     * Public Downloads directory with a trailing separator, resolved once when the class loads.
     * File names are appended directly, as in Directory + APK.
     */
    public final static String Directory = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator;
    /**
     * DownLoadManager puts a random GUID in front of this name, so each download gets its own
     * file. FileUtils.getSetupFile uses the name without a prefix.
     */
    public static final String APK = "setup.apk";

    /**
     * Preference keys read and written by Settings for the branch, the branch list, auto download
     * and the saved percentage.
     */
    public static final String CURRENT_BRANCH = "current_branch";
    public static final String BRANCHES = "branches";
    public static final String DOWNLOAD_AUTO = "auto_dl";
    public static final String PERCENTAGE = "percentage";
    /**
     * User-facing texts in Russian, announcing an available update and an update that is ready to
     * install.
     */
    public static final String UpdateString = "Доступно новое обновление приложения \"Офис Мастера\"";
    public static final String InstallString = "Обновление приложения \"Офис Мастера\" готово к установке";

    // количество загруженых байт
    public static final String D_COUNT = "downloaded_bytes";
    // полный размер файла обновления
    public static final String FULL_LENGTH = "connection_len";
    // последнее обновление
    public static final String LAST_UPDATE = "last_update";
    /**
     * Key for the version code string kept by Settings.
     */
    public static final String VERSION_CODE = "version_code";


    /**
     * Request codes passed with permission and install requests, so results can be matched to
     * them.
     */
    public static final int REQURE_PERMISSION_EXTERNAL_STORAGE = 987;
    public static final int REQURE_PERMISSION_INSTALL = 985;
    public static final int REQURE_PERMISSION_INTERNET = 986;
    public static final int REQURE_PERMISSION_ALL_GRANTED = 1000;
    public static final int REQUEST_INSTALL = 43;

    public static final int INSTALL_REPLACE_EXISTING = 2;
    public static final int USER_ACTION_NOT_REQUIRED = 2;

}
