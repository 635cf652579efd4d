package com.solmevio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solmevio.launcher.UI_manager.UISettings;
import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Constants;
import com.solmevio.launcher.ui.ActivityMain;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Installs the target app at version 3 and stores a last-update time. It checks that the main
 * screen reaches READY_TO_OPEN with open and delete, the version, and the update date in
 * dd.MM.yyyy form. With auto-open on, a second main screen finishes itself and starts the target
 * app.
 */
public class UpToDateTest extends AppHarness {

    @Test
    public void newestTargetAppShowsOpenDeleteAndTheDateThenAutoOpenStartsIt() throws Exception {
        // Version 3 is the last version LaunchCheckTest expects on main, so no update is found.
        installTarget(3);
        long lastUpdate = System.currentTimeMillis();
        stored().putLong(Constants.LAST_UPDATE, lastUpdate).commit();
        ActivityMain screen = startMain();
        waitFor("open button", () -> shows(screen.findViewById(R.id.open), screen.getString(R.string.open)));
        assertEquals(state.READY_TO_OPEN, core.getStatus());
        assertTrue(shows(screen.findViewById(R.id.delete), screen.getString(R.string.delete)));
        String date = new SimpleDateFormat("dd.MM.yyyy").format(new Date(lastUpdate));
        assertEquals(screen.getString(R.string.updated, date), text(screen.findViewById(R.id.status2)));
        assertEquals(screen.getString(R.string.version, "3"), text(screen.findViewById(R.id.status)));

        // Set before the second startMain, so the new screen starts with auto-open already on and
        // nothing has to be clicked.
        UISettings.getInstance().setAutoOpen(app, true);
        ActivityMain again = startMain();
        waitFor("target app started", again::isFinishing);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TARGET, started.getComponent().getPackageName());
    }
}
