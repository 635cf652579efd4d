/*
 * Writes the first third of main/3.apk as a partial file and stores a DOWNLOAD_CONTINUE state
 * whose link points at a free port with no server on it. The download must fail first. Once an
 * update server starts on that port, the same partial file must be completed to the full update,
 * with the stored count equal to its length.
 */
package com.solmevio.launcher;

import static org.junit.Assert.assertEquals;

import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Constants;
import com.solmevio.launcher.core.utils.Settings;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import updateserver.UpdateServer;

public class ResumeTest extends AppHarness {

    @Test
    public void anInterruptedDownloadWaitsForTheServerAndThenGoesOn() throws Exception {
        File update = new File(updates, "main/3.apk");
        byte[] bytes = Files.readAllBytes(update.toPath());
        File part = new File(Constants.Directory, "part.apk");
        // bytes.length / 3 is also stored as D_COUNT below, so the saved progress matches the
        // partial file's length.
        Files.write(part.toPath(), Arrays.copyOf(bytes, bytes.length / 3));
        int port = freePort();
        stored().putString(Constants.STATE_MSG, state.DOWNLOAD_CONTINUE.name())
                .putString(Constants.URL, "http://127.0.0.1:" + port + "/download/main/3.apk")
                .putString(Constants.TEMP_FILE, part.getPath()).putInt(Constants.FULL_LENGTH, bytes.length)
                .putInt(Constants.D_COUNT, bytes.length / 3).putString(Constants.CURRENT_BRANCH, "main")
                .putString(Constants.VERSION_CODE, "3").commit();
        startMain();
        // Either state is accepted, since the failure may already have moved the core into WAIT
        // with DOWNLOAD_FAILED kept as the state before the wait.
        waitFor("failed download", () -> core.getStatus() == state.DOWNLOAD_FAILED
                || core.getStatus() == state.WAIT && core.getPreWaitState() == state.DOWNLOAD_FAILED);

        UpdateServer.start(port, updates, Constants.MAIN, Constants.BETA);
        waitFor("update ready to install", () -> core.getStatus() == state.UPDATE_READY_TO_INSTALL);
        assertEquals(part.getPath(), Settings.getInstance().getTempFile());
        assertEquals(md5(update), md5(part));
        assertEquals(bytes.length, Settings.getInstance().getDownloadState());
    }
}
