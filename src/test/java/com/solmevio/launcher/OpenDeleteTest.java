/*
 * Installs the target app at version 5 and waits for the open button. It then checks that delete
 * starts an ACTION_DELETE intent for the target package, and that open starts the target app and
 * finishes the main screen.
 */
package com.solmevio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solmevio.launcher.ui.ActivityMain;

import org.junit.Test;

public class OpenDeleteTest extends AppHarness {

    @Test
    public void deleteAsksTheSystemToUninstallAndOpenStartsTheTargetApp() throws Exception {
        installTarget(5);
        ActivityMain screen = startMain();
        waitFor("open button", () -> shows(screen.findViewById(R.id.open), screen.getString(R.string.open)));

        screen.findViewById(R.id.delete).performClick();
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + TARGET, delete.getDataString());

        // isFinishing shows the main screen closes itself once it has started the target app.
        screen.findViewById(R.id.open).performClick();
        assertEquals(TARGET, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(screen.isFinishing());
    }
}
