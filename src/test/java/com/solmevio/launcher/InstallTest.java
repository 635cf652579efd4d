package com.solmevio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Constants;
import com.solmevio.launcher.ui.ActivityMain;
import com.solmevio.launcher.ui.InstallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/**
 * The app resumes with a ready APK in the Downloads folder. Tapping setup starts InstallActivity,
 * which asks the system to view the file as a package archive through a content URI under this
 * app's provider authority, with read permission granted. Recreating the activity neither sends
 * the request again nor changes the core's state. A cancelled result finishes the installer, puts
 * the core back at START, and a new check begins and keeps running after the activity is
 * destroyed.
 */
public class InstallTest extends AppHarness {

    @Test
    public void setupHandsTheFileToTheSystemInstallerAndComesBackToStart() throws Exception {
        // The file sits in Constants.Directory, which setUpDevice created; the copy fails if
        // ready.apk is already there.
        File apk = new File(Constants.Directory, "ready.apk");
        Files.copy(new File(updates, "main/3.apk").toPath(), apk.toPath());
        // Seeds UPDATE_READY_TO_INSTALL with the file's path, so the screen offers setup without
        // downloading anything.
        stored().putString(Constants.STATE_MSG, state.UPDATE_READY_TO_INSTALL.name()).putString(Constants.TEMP_FILE, apk.getPath())
                .putString(Constants.URL, link("main/3.apk")).putString(Constants.CURRENT_BRANCH, "main").commit();
        ActivityMain screen = startMain();
        waitFor("setup button", () -> shows(screen.findViewById(R.id.open), screen.getString(R.string.setup)));
        screen.findViewById(R.id.open).performClick();
        // The next started activity must be the app's own installer screen, not the system
        // installer.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());

        ActivityController<InstallActivity> controller = Robolectric.buildActivity(InstallActivity.class, install).setup();
        InstallActivity installer = controller.get();
        // The request goes out for a result, so the installer learns when the system screen
        // closes.
        ShadowActivity.IntentForResult request = shadowOf(installer).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, request.intent.getAction());
        assertEquals("application/vnd.android.package-archive", request.intent.getType());
        // A content URI under the provider authority, together with the read grant checked below,
        // is what lets the system installer read the private file.
        assertEquals("com.solmevio.launcher.provider", request.intent.getData().getAuthority());
        assertTrue((request.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The path ends with the file's folder and name, tying the URI to the seeded file.
        assertTrue(request.intent.getData().getPath().endsWith("/Download/ready.apk"));

        // A rotation while the installer is open neither restarts the core nor the installer.
        shadowOf(app).clearNextStartedActivities();
        // recreate runs a full destroy and create on the same controller, just as a rotation does.
        installer = controller.recreate().get();
        assertEquals(state.UPDATE_READY_TO_INSTALL, core.getStatus());
        // No new request for a result means the recreated screen did not reopen the system
        // installer.
        assertNull(shadowOf(installer).getNextStartedActivityForResult());

        // The result goes to the recreated instance, the one now showing.
        shadowOf(installer).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(installer.isFinishing());
        // Checked right after the result with no waitFor, so the reset to START happens
        // synchronously.
        assertEquals(state.START, core.getStatus());
        waitFor("check going on", () -> core.getStatus() != state.START);
        controller.destroy();
        // Destroying the installer screen leaves the core's running check alone.
        assertNotEquals(state.START, core.getStatus());
    }
}
