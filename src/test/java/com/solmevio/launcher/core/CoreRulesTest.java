/*
 * Checks the core's rules one at a time: version comparison against the installed target, branch
 * validation, which HTTP answers count, percentage rounding, MD5 validation of the temp file, the
 * commands each state accepts, and pinCommand moving the state.
 */
package com.solmevio.launcher.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solmevio.launcher.AppHarness;
import com.solmevio.launcher.core.utils.Constants;
import com.solmevio.launcher.core.utils.DownLoadManager;
import com.solmevio.launcher.core.utils.HashUtil;
import com.solmevio.launcher.core.utils.Settings;
import com.solmevio.launcher.core.utils.StateConfirmation;
import com.solmevio.launcher.core.utils.VersionCheck;
import com.solmevio.launcher.core.utils.apiWorker;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Response;

/** The core's rules, with the core attached to the device but not running. */
public class CoreRulesTest extends AppHarness {

    /**
     * Runs before each test, so every rule below sees the application context and an initialized
     * Settings.
     */
    @Before
    public void attach() {
        core.context = app;
        Settings.getInstance().initialize(app);
    }

    @Test
    public void onlyAMissingOrOlderTargetAppIsAnUpdate() throws Exception {
        // With no target installed, any server version is new. After installing, only a lower
        // installed code counts: 2 against 3 is new, 3 or 5 is not.
        core.setLastVersion("3");
        assertTrue(VersionCheck.isNewVersion(core));
        installTarget(2);
        assertTrue(VersionCheck.isNewVersion(core));
        installTarget(3);
        assertFalse(VersionCheck.isNewVersion(core));
        installTarget(5);
        assertFalse(VersionCheck.isNewVersion(core));
        // Checking against a newer installed 5 also raises the core's last version to 5.
        assertEquals("5", core.getLastVersion());
        // A non-numeric version such as 5-beta is not treated as newer.
        core.setLastVersion("5-beta");
        assertFalse(VersionCheck.isNewVersion(core));
    }

    @Test
    public void onlyASetCurrentBranchThatTheServerListsIsKept() {
        // An empty current branch is refused even when the server's list holds an empty entry.
        core.setCurrentBranch("");
        assertFalse(VersionCheck.checkBranch(core, new String[]{"main", ""}));
        core.setCurrentBranch("beta");
        assertTrue(VersionCheck.checkBranch(core, new String[]{"main", "beta"}));
        assertFalse(VersionCheck.checkBranch(core, new String[]{"main"}));
    }

    @Test
    public void onlyA200WithAtLeastOneValueIsAnAnswer() {
        assertFalse(apiWorker.testAnswer(null));
        // A 404, a success coded 204, a null body and an empty array all fail; only a 200 with at
        // least one element passes.
        assertFalse(apiWorker.testAnswer(Response.error(404, ResponseBody.create(null, "not found"))));
        assertFalse(apiWorker.testAnswer(Response.success(204, new String[]{"main"})));
        assertFalse(apiWorker.testAnswer(Response.success((String[]) null)));
        assertFalse(apiWorker.testAnswer(Response.success(new String[0])));
        assertTrue(apiWorker.testAnswer(Response.success(new String[]{"main"})));
    }

    @Test
    public void percentageRoundsUpAndStopsAt99() {
        // Rounded up: 100 of 300 is 33.3%, reported as 34; a full 300 of 300 gives 99, not 100.
        assertEquals(0, DownLoadManager.calculatePercentage(0, 300));
        assertEquals(34, DownLoadManager.calculatePercentage(100, 300));
        assertEquals(99, DownLoadManager.calculatePercentage(300, 300));
    }

    @Test
    public void theMd5OfTheFileMatchesInEitherCase() throws Exception {
        File file = new File(Constants.Directory, "check.apk");
        Files.write(file.toPath(), "update".getBytes());
        // validate reads the file saved as the temp file, so the path is stored first.
        Settings.getInstance().saveTempFile(file.getPath());
        String md5 = md5(file);
        assertTrue(HashUtil.validate(md5.toLowerCase(Locale.ROOT)));
        assertTrue(HashUtil.validate(md5.toUpperCase(Locale.ROOT)));
        // Replacing every occurrence of the first character with another hex digit gives a wrong
        // hash; once the file is deleted, even the right hash fails.
        assertFalse(HashUtil.validate(md5.replace(md5.charAt(0), md5.charAt(0) == 'a' ? 'b' : 'a')));
        file.delete();
        assertFalse(HashUtil.validate(md5));
    }

    @Test
    public void eachStateAllowsOnlyItsCommand() {
        // READY_TO_OPEN refuses START, and DOWNLOAD_FAILED accepts RESET but not DOWNLOAD.
        assertTrue(StateConfirmation.confirmCommand(state.START, Command.START));
        assertTrue(StateConfirmation.confirmCommand(state.WAIT, Command.CHECK));
        assertTrue(StateConfirmation.confirmCommand(state.SELECT_BRANCH, Command.SELECT_BRANCH));
        assertTrue(StateConfirmation.confirmCommand(state.UPDATE_READY_TO_DOWNLOAD, Command.DOWNLOAD));
        assertTrue(StateConfirmation.confirmCommand(state.DOWNLOAD_COMPLETE, Command.UPDATE));
        assertTrue(StateConfirmation.confirmCommand(state.SETUP_IN_PROGRESS, Command.RESET));
        assertTrue(StateConfirmation.confirmCommand(state.REJECTED_BY_USER, Command.RESET));
        assertTrue(StateConfirmation.confirmCommand(state.DOWNLOAD_FAILED, Command.RESET));
        assertFalse(StateConfirmation.confirmCommand(state.DOWNLOAD_FAILED, Command.DOWNLOAD));
        assertFalse(StateConfirmation.confirmCommand(state.UPDATE_READY_TO_DOWNLOAD, Command.UPDATE));
        assertFalse(StateConfirmation.confirmCommand(state.READY_TO_OPEN, Command.START));
    }

    @Test
    public void pinCommandAppliesOnlyWhatTheStateAllows() {
        core.updateStatus(state.UPDATE_READY_TO_DOWNLOAD);
        // UPDATE is refused in UPDATE_READY_TO_DOWNLOAD, so the state stays; DOWNLOAD moves it to
        // DOWNLOAD_IN_PROGRESS and saves it in Settings.
        core.pinCommand(Command.UPDATE);
        assertEquals(state.UPDATE_READY_TO_DOWNLOAD, core.getStatus());
        core.pinCommand(Command.DOWNLOAD);
        assertEquals(state.DOWNLOAD_IN_PROGRESS, core.getStatus());
        assertEquals(state.DOWNLOAD_IN_PROGRESS, Settings.getInstance().loadState());
    }
}
