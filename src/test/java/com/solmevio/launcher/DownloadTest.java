package com.solmevio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Settings;
import com.solmevio.launcher.ui.ActivityMain;

import org.junit.Test;

import java.io.File;

/**
 * After Download is tapped, the gate holds the transfer at half. The status line must read the
 * percent text for 50 with the full size, the second button must offer stop, and the open button
 * must be grey. Once the gate is released, the saved file must match the served one by MD5, and
 * the open button must turn white and read setup.
 */
public class DownloadTest extends AppHarness {

    @Test
    public void downloadShowsItsProgressThenTheCheckedFileOffersSetup() throws Exception {
        Gate gate = new Gate();
        ActivityMain screen = tapDownload(gate);
        Button first = screen.findViewById(R.id.open);

        // Matches on 50% in the text first, then compares the whole line below.
        waitFor("half downloaded", () -> text(screen.findViewById(R.id.status2)).contains("50%"));
        // The size argument comes from the core, so the check follows whatever size the core
        // reports.
        assertEquals(screen.getString(R.string.percent, "50", core.getFullSizeInMB()), text(screen.findViewById(R.id.status2)));
        assertTrue(shows(screen.findViewById(R.id.delete), screen.getString(R.string.stop)));
        // Grey marks the open button as disabled while the download runs.
        assertEquals(screen.getColor(R.color.gray_switch_off), first.getCurrentTextColor());

        gate.release();
        waitFor("update ready to install", () -> core.getStatus() == state.UPDATE_READY_TO_INSTALL);
        assertEquals(md5(new File(updates, "main/3.apk")), md5(new File(Settings.getInstance().getTempFile())));
        // The grey setup button shows from the download on; the screen enables it a moment after the core.
        waitFor("enabled setup button", () -> shows(first, screen.getString(R.string.setup))
                && first.getCurrentTextColor() == screen.getColor(R.color.white));
    }
}
