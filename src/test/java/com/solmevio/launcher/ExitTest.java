package com.solmevio.launcher;

import static org.junit.Assert.assertTrue;

import com.solmevio.launcher.UI_manager.UISettings;
import com.solmevio.launcher.ui.ActivityMain;

import org.junit.Test;

/**
 * The exit button closes the main screen both with the update service off and with it switched on
 * in the stored settings.
 */
public class ExitTest extends AppHarness {

    /**
     * Waits for the exit label first, because the second button also shows other actions such as
     * stop.
     */
    private void exit(ActivityMain screen) throws InterruptedException {
        waitFor("exit button", () -> shows(screen.findViewById(R.id.delete), screen.getString(R.string.exit)));
        screen.findViewById(R.id.delete).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void exitClosesTheScreenWithTheServiceOnOrOff() throws Exception {
        exit(startMain());
        // The second run starts a new main screen, which reads the service setting saved here.
        UISettings.getInstance().setServiceEnabled(true, app);
        exit(startMain());
    }
}
