package com.solmevio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Constants;
import com.solmevio.launcher.core.utils.Settings;
import com.solmevio.launcher.ui.ActivityMain;

import org.junit.Test;

import java.io.File;

/**
 * With DOWNLOAD_AUTO stored as true and the target installed at version 2, opening the main screen
 * brings the core to UPDATE_READY_TO_INSTALL without any tap. The saved file must have the same
 * MD5 as the served main/3.apk and lie under Constants.Directory, and the main button must then
 * read setup.
 */
public class AutoDownloadTest extends AppHarness {

    @Test
    public void withAutoDownloadTheFoundUpdateIsFetchedWithoutATap() throws Exception {
        // Version 2 is below the served 3, so an update is found.
        installTarget(2);
        stored().putBoolean(Constants.DOWNLOAD_AUTO, true).commit();
        ActivityMain screen = startMain();
        // Only the core's status is watched; the screen is never tapped.
        waitFor("update ready to install", () -> core.getStatus() == state.UPDATE_READY_TO_INSTALL);
        File file = new File(Settings.getInstance().getTempFile());
        assertEquals(md5(new File(updates, "main/3.apk")), md5(file));
        assertTrue(file.getPath().startsWith(Constants.Directory));
        waitFor("setup button", () -> shows(screen.findViewById(R.id.open), screen.getString(R.string.setup)));
    }
}
