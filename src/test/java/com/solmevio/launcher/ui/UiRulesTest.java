/*
 * Checks that the interval table maps each id to a time and back, with HOUR4 as the fallback. Once
 * night mode is enabled, checkNightMode must return false from 22:00 up to 8:00. The countdown
 * string must round the seconds left up.
 */
package com.solmevio.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solmevio.launcher.AppHarness;
import com.solmevio.launcher.UI_manager.UISettings;
import com.solmevio.launcher.ui.view_utils.UIConstants;
import com.solmevio.launcher.ui.view_utils.UIUtils;

import org.junit.Test;

public class UiRulesTest extends AppHarness {

    @Test
    public void intervalsAndTheirIdsMapBothWaysWithFourHoursAsTheFallback() {
        for (int id = 0; id < times.values().length; id++) {
            assertEquals(id, times.getIdFromTime(times.getTimeFromId(id)));
        }
        assertEquals(UIConstants.HOUR4, times.getDefaultTime());
        assertEquals(UIConstants.HOUR4, times.getTimeFromId(99));
        // An unknown time such as 12345 gives id 3; an unknown id such as 99, or the name DAY,
        // gives HOUR4.
        assertEquals(3, times.getIdFromTime(12345));
        assertEquals(UIConstants.HOUR12, times.MIN30.getTimeFromName("HOUR12"));
        assertEquals(UIConstants.HOUR4, times.MIN30.getTimeFromName("DAY"));
    }

    @Test
    public void nightModeHoldsBackFrom22To8() {
        localHour(23);
        // Before night mode is enabled, 23:00 still returns true.
        assertTrue(UIUtils.checkNightMode(app));
        UISettings.getInstance().setNightMode(app, true);
        assertFalse(UIUtils.checkNightMode(app));
        localHour(7);
        assertFalse(UIUtils.checkNightMode(app));
        localHour(8);
        assertTrue(UIUtils.checkNightMode(app));
        localHour(21);
        assertTrue(UIUtils.checkNightMode(app));
        localHour(22);
        assertFalse(UIUtils.checkNightMode(app));
    }

    @Test
    public void theCountdownRoundsTheSecondsLeftUp() {
        core.setTimeOut(0L);
        assertEquals("", UIUtils.getTimeOutString(core));
        core.setTimeOut(System.currentTimeMillis() - 2500);
        // A 10 s timer started 2.5 s ago leaves 7.5 s, rounded up to 8.
        core.timer[0] = 10000;
        assertEquals("8", UIUtils.getTimeOutString(core));
    }
}
