/*
 * Lists the refresh intervals offered to the user and maps between an interval's position, its
 * constant name and its length in milliseconds from UIConstants. Positions run 0 to 6 in
 * declaration order, so ordinal() agrees with the ids used by getTimeFromId and getIdFromTime.
 * Position 3, four hours, is the fallback in each mapping.
 */
package com.solmevio.launcher.ui;

import android.util.Log;

import com.solmevio.launcher.ui.view_utils.UIConstants;

public enum times {
    MIN30("30 минут", 0L),
    HOUR1("1 час", 1L),
    HOUR2("2 часа", 2L),
    HOUR4("4 часа", 3L),
    HOUR6("6 часа", 4L),
    HOUR8("8 часов", 5L),
    HOUR12("12 часов", 6L);

    /**
     * Names come back in choice order, so an index picked from this array is a valid id for
     * getTimeFromId.
     */
    public static String[] getNames() {
       return new String[]{MIN30.name(), HOUR1.name(), HOUR2.name(), HOUR4.name(), HOUR6.name(), HOUR8.name(), HOUR12.name()};
    }

    times(String label, long id) {
    }


    public static long getDefaultTime() {
        return getTimeFromId(3);
    }

    /**
     * Any unknown name, including null, yields UIConstants.HOUR4.
     */
    public long getTimeFromName(String name) {
        for(times time : times.values()) {
            if(time.name().equals(name)) {
                return getTimeFromId(time.ordinal());
            }
        }
        return UIConstants.HOUR4;
    }

    public static int getIdFromTime(long time) {
        // Twelve hours is 43,200,000 ms, well inside int range, so the case labels keep their
        // values; any other length, four hours included, maps to id 3.
        switch ((int) time) {
            case (int) UIConstants.MIN30:
                return 0;
            case (int) UIConstants.HOUR1:
                return 1;
            case (int) UIConstants.HOUR2:
                return 2;
            case (int) UIConstants.HOUR6:
                return 4;
            case (int) UIConstants.HOUR8:
                return 5;
            case (int) UIConstants.HOUR12:
                return 6;
            default:
                return 3;
        }
    }

    /**
     * Id 3 and any out-of-range id fall to default, which returns UIConstants.HOUR4.
     */
    public static long getTimeFromId(int id) {
        Log.d("selectID", String.valueOf(id));
        switch (id) {
            case 0:
                return UIConstants.MIN30;
            case 1:
                return UIConstants.HOUR1;
            case 2:
                return UIConstants.HOUR2;
            case 4:
                return UIConstants.HOUR6;
            case 5:
                return UIConstants.HOUR8;
            case 6:
                return UIConstants.HOUR12;
            default:
                return UIConstants.HOUR4;
        }
    }
}
