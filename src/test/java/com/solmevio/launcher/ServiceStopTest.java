/*
 * Opens the main screen, starts UpdateService and waits for an update ready to install, then
 * destroys the screen and sends the service another start. With no activity left, the core is set
 * back to START and must still be at START 2.5 seconds later, so it no longer moves forward.
 */
package com.solmevio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmevio.launcher.UI_manager.UIManager;
import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Constants;
import com.solmevio.launcher.service.UpdateService;
import com.solmevio.launcher.ui.ActivityMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

public class ServiceStopTest extends AppHarness {

    private void idleFor(long millis) throws InterruptedException {
        // Polls through waitFor until a deadline in nanoseconds passes; 1000 ms becomes
        // 1_000_000_000 ns.
        long end = System.nanoTime() + millis * 1_000_000;
        waitFor("time", () -> System.nanoTime() > end);
    }

    @Test
    public void theServiceStopsTheCoreOnceNoScreenIsOpen() throws Exception {
        stored().putLong(Constants.LAST_UPDATE, System.currentTimeMillis()).commit();
        ActivityController<ActivityMain> screen = Robolectric.buildActivity(ActivityMain.class).setup();
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        waitFor("update ready to install", () -> core.getStatus() == state.UPDATE_READY_TO_INSTALL);

        screen.pause().stop().destroy();
        assertTrue(UIManager.getInstance().getActivities().isEmpty());
        service.startCommand(0, 2);
        idleFor(1000);
        core.setState(state.START);
        idleFor(2500);
        assertEquals(state.START, core.getStatus());
    }
}
