/*
 * Denies install-from-unknown-sources, storage and internet, starts the main screen and walks
 * through the permission screens it opens in order: install, storage, internet. For each screen
 * the test taps open_settings, checks the request that was made, grants the permission and waits
 * for the screen to finish by itself. After internet is granted the launch check must go on to
 * UPDATE_READY_TO_DOWNLOAD.
 */
package com.solmevio.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.solmevio.launcher.core.state;
import com.solmevio.launcher.ui.fragment.permission.PermissionBattery;
import com.solmevio.launcher.ui.fragment.permission.PermissionFileAccess;
import com.solmevio.launcher.ui.fragment.permission.PermissionInstall;
import com.solmevio.launcher.ui.fragment.permission.PermissionInternetAccess;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PermissionsTest extends AppHarness {

    /** Waits until the main screen starts this permission screen, and opens it as the system would. */
    private Activity opened(Class<? extends Activity> screen) throws InterruptedException {
        // A one-element array lets the lambda, which may capture only effectively final locals,
        // record the matching intent.
        Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            // Each poll removes the next started intent from the queue, so intents for other
            // activities are used up and dropped while waiting.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    @Test
    public void eachMissingPermissionHasItsScreenWhichAsksAndClosesOnceGranted() throws Exception {
        // Install access is set on the package manager shadow instead of through denyPermissions,
        // since it is a special app access rather than a runtime permission.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        startMain();

        Activity install = opened(PermissionInstall.class);
        install.findViewById(R.id.open_settings).performClick();
        Intent sources = shadowOf(install).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, sources.getAction());
        assertEquals("package:" + app.getPackageName(), sources.getDataString());
        // Granted only after the settings intent has been sent; no result is delivered, so the
        // screen has to notice the change on its own.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        waitFor("install screen closed", install::isFinishing);

        Activity files = opened(PermissionFileAccess.class);
        files.findViewById(R.id.open_settings).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(files).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        waitFor("storage screen closed", files::isFinishing);

        Activity internet = opened(PermissionInternetAccess.class);
        internet.findViewById(R.id.open_settings).performClick();
        // The internet screen also asks for ACCESS_WIFI_STATE, but only INTERNET is granted before
        // it must finish.
        assertArrayEquals(new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE},
                shadowOf(internet).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        waitFor("internet screen closed", internet::isFinishing);
        waitFor("the check going on", () -> core.getStatus() == state.UPDATE_READY_TO_DOWNLOAD);

        Activity battery = Robolectric.buildActivity(PermissionBattery.class).setup().get();
        assertNotNull(shadowOf(battery).getContentView());
    }
}
