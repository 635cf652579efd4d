/*
 * Seeds stored state for a download of a 3 MiB file on branch beta, rejected by the user at 42%.
 * It then checks that the core reads each value back and that the screen offers continue and
 * reject with the progress line.
 */
package com.solmevio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Constants;
import com.solmevio.launcher.ui.ActivityMain;

import org.junit.Test;

public class RestartStateTest extends AppHarness {

    @Test
    public void theStoredStateBranchLinkAndProgressAreReadBack() throws Exception {
        stored().putString(Constants.STATE_MSG, state.REJECTED_BY_USER.name()).putString(Constants.CURRENT_BRANCH, "beta")
                .putString(Constants.URL, link("beta/4.apk")).putInt(Constants.PERCENTAGE, 42)
                .putInt(Constants.FULL_LENGTH, 3 * 1024 * 1024).commit();
        ActivityMain screen = startMain();
        assertEquals(state.REJECTED_BY_USER, core.getStatus());
        assertEquals("beta", core.getCurrentBranch());
        assertEquals(link("beta/4.apk"), core.getLink());
        assertEquals(42, core.getPercentage());
        waitFor("continue button", () -> shows(screen.findViewById(R.id.open), screen.getString(R.string.contnue)));
        assertTrue(shows(screen.findViewById(R.id.delete), screen.getString(R.string.reject)));
        // FULL_LENGTH of 3*1024*1024 bytes is expected to show as 3.00, so the size is in
        // mebibytes with two decimals.
        assertEquals(screen.getString(R.string.percent, "42", String.format("%.2f", 3f)), text(screen.findViewById(R.id.status2)));
    }
}
