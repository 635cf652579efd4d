package com.solmevio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.widget.TextView;

import com.solmevio.launcher.core.state;
import com.solmevio.launcher.service.UpdateService;
import com.solmevio.launcher.ui.ActivityMain;
import com.solmevio.launcher.ui.view_utils.UIUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * On a fresh install the main screen asks whether to use the default settings. Accepting stores
 * them, asks the system to ignore battery optimisation, starts UpdateService and leads to an
 * automatic download. The same dialog stays the latest one, so no second offer appears.
 */
public class FirstLaunchTest extends AppHarness {

    @Test
    public void theFirstLaunchOffersTheDefaultSettingsOnce() throws Exception {
        ActivityMain screen = startMain();
        // The dialog appears after the screen is set up, so the test waits for it rather than
        // reading it straight away.
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.default_setting), ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        dialog.findViewById(R.id.positive).performClick();
        assertTrue(UIUtils.isDefaultSettings(app));
        // The battery-optimisation request is the first activity started after accepting.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Reaching UPDATE_READY_TO_INSTALL without a tap shows that the defaults switched on
        // automatic download.
        waitFor("auto download", () -> core.getStatus() == state.UPDATE_READY_TO_INSTALL);
        // The same instance means no new dialog was opened, even as the state changed on the way
        // to install.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
