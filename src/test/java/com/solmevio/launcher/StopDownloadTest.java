/*
 * Taps download through tapDownload with a Gate that is released after each stop click, and stops
 * at 50%; continue and reject must then be offered, with a partial file left. Continuing and
 * stopping again leads to REJECTED_BY_USER. Rejecting deletes the partial file, and a new check
 * offers the download again.
 */
package com.solmevio.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Settings;
import com.solmevio.launcher.ui.ActivityMain;

import org.junit.Test;

import java.io.File;

public class StopDownloadTest extends AppHarness {

    @Test
    public void stopOffersContinueAndRejectAndRejectDropsThePartOfTheFile() throws Exception {
        Gate gate = new Gate();
        ActivityMain screen = tapDownload(gate);
        Button first = screen.findViewById(R.id.open);
        Button second = screen.findViewById(R.id.delete);

        waitFor("stop button", () -> core.getStatus() == state.DOWNLOAD_UPDATE && core.getPercentage() == 50
                && shows(second, screen.getString(R.string.stop)));
        second.performClick();
        // Released only after stop has been clicked, so the stop comes while progress is at 50%.
        gate.release();
        waitFor("continue button", () -> shows(first, screen.getString(R.string.contnue)));
        assertTrue(shows(second, screen.getString(R.string.reject)));
        File part = new File(Settings.getInstance().getTempFile());
        // Being shorter than the whole update shows the stop left a partial file instead of a
        // finished one.
        assertTrue(part.length() < new File(updates, "main/3.apk").length());

        first.performClick();
        waitFor("download going on", () -> core.getStatus() == state.DOWNLOAD_UPDATE && shows(second, screen.getString(R.string.stop)));
        second.performClick();
        gate.release();
        waitFor("reject button", () -> shows(second, screen.getString(R.string.reject)) && core.getStatus() == state.REJECTED_BY_USER);

        second.performClick();
        assertFalse(part.exists());
        waitFor("a new check", () -> core.getStatus() == state.UPDATE_READY_TO_DOWNLOAD);
    }
}
