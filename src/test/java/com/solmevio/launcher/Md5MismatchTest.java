/*
 * Seeds stored state as if a download of main/3.apk had completed into a file of the right length
 * whose bytes are all zero. It then checks that launching deletes that file and fetches a new one
 * whose MD5 equals that of the file under updates.
 */
package com.solmevio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Constants;
import com.solmevio.launcher.core.utils.Settings;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class Md5MismatchTest extends AppHarness {

    @Test
    public void aFileThatFailsTheMd5CheckIsDeletedAndDownloadedAgain() throws Exception {
        File update = new File(updates, "main/3.apk");
        File bad = new File(Constants.Directory, "bad.apk");
        // Same length as the real update, so comparing sizes alone cannot tell the two files
        // apart.
        Files.write(bad.toPath(), new byte[(int) update.length()]);
        stored().putString(Constants.STATE_MSG, state.DOWNLOAD_COMPLETE.name()).putString(Constants.URL, link("main/3.apk"))
                .putString(Constants.TEMP_FILE, bad.getPath()).putInt(Constants.FULL_LENGTH, (int) update.length())
                .putString(Constants.CURRENT_BRANCH, "main").putString(Constants.VERSION_CODE, "3").commit();
        startMain();
        waitFor("update ready to install", () -> core.getStatus() == state.UPDATE_READY_TO_INSTALL);
        assertFalse(bad.exists());
        assertEquals(md5(update), md5(new File(Settings.getInstance().getTempFile())));
    }
}
