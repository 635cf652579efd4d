/*
 * Starts the main screen with no target app installed and checks what the core and the screen show
 * once the launch check has found version 3 on branch main.
 */
package com.solmevio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmevio.launcher.core.state;
import com.solmevio.launcher.ui.ActivityMain;

import org.junit.Test;

public class LaunchCheckTest extends AppHarness {

    @Test
    public void missingTargetAppFindsTheLastVersionOfMainAndOffersTheDownload() throws Exception {
        ActivityMain screen = startMain();
        waitFor("update offer", () -> core.getStatus() == state.UPDATE_READY_TO_DOWNLOAD);
        assertEquals("main", core.getCurrentBranch());
        assertEquals("3", core.getLastVersion());
        assertTrue(core.getLink().endsWith("/download/main/3.apk"));
        // Only the first button's label is polled; once it reads download, the second button and
        // the status line are asserted directly.
        waitFor("download button", () -> shows(screen.findViewById(R.id.open), screen.getString(R.string.download)));
        assertTrue(shows(screen.findViewById(R.id.delete), screen.getString(R.string.exit)));
        assertEquals(screen.getString(R.string.update_ready), text(screen.findViewById(R.id.status2)));
    }
}
