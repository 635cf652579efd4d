package com.solmevio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.appcompat.widget.SwitchCompat;

import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Settings;
import com.solmevio.launcher.ui.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * A download held at half by a Gate is aborted when the beta switch in settings is confirmed. The
 * core reports DOWNLOAD_ABORT immediately, then offers beta/4.apk on the beta branch, and the
 * partly written file is gone.
 */
public class BetaSettingsTest extends AppHarness {

    @Test
    public void theBetaSwitchInSettingsAbortsARunningDownloadAndChecksBeta() throws Exception {
        Gate gate = new Gate();
        tapDownload(gate);
        // Gate stops at exactly half the bytes, so the percentage settles at 50 rather than
        // passing through it.
        waitFor("download", () -> core.getStatus() == state.DOWNLOAD_UPDATE && core.getPercentage() == 50);
        // The path is read while the download runs, before the abort can change the stored temp
        // file.
        File part = new File(Settings.getInstance().getTempFile());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat beta = settings.findViewById(R.id.beta);
        beta.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // Checked right after the click with no waitFor, so the abort has to be set synchronously
        // on the UI thread.
        assertEquals(state.DOWNLOAD_ABORT, core.getStatus());
        // Frees the handler thread still blocked on the semaphore, so the server is not left
        // holding the request.
        gate.release();

        waitFor("beta update offer", () -> core.getStatus() == state.UPDATE_READY_TO_DOWNLOAD && core.getLink().endsWith("/beta/4.apk"));
        assertEquals("beta", core.getCurrentBranch());
        assertFalse(part.exists());
    }
}
