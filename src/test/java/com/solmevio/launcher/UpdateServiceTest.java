/*
 * Starts UpdateService with target version 2 installed and a stored READY_TO_OPEN state. It waits
 * for UPDATE_READY_TO_INSTALL and a notice that version 3 was downloaded, whose tap opens
 * ActivityMain. It then restarts the service at 23:00 with night mode on and expects no notice,
 * one ServiceReceiver for STATE, and the notice again at 9:00.
 */
package com.solmevio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.solmevio.launcher.UI_manager.UISettings;
import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Constants;
import com.solmevio.launcher.service.ServiceReceiver;
import com.solmevio.launcher.service.UpdateService;
import com.solmevio.launcher.ui.ActivityMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class UpdateServiceTest extends AppHarness {

    /**
     * Matches on the notice text instead of an id, so any notification with the download-complete
     * text for version 3 counts; null when none is found.
     */
    private Notification readyNotice() {
        String text = app.getString(R.string.dowload_complete, "3");
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return notification;
            }
        }
        return null;
    }

    @Test
    public void afterTheIntervalTheServiceChecksDownloadsAndNotifiesButNotAtNight() throws Exception {
        installTarget(2);
        stored().putString(Constants.STATE_MSG, state.READY_TO_OPEN.name()).commit();
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        waitFor("update ready to install", () -> core.getStatus() == state.UPDATE_READY_TO_INSTALL);
        waitFor("notification", () -> readyNotice() != null);
        assertEquals(ActivityMain.class.getName(),
                shadowOf(readyNotice().contentIntent).getSavedIntent().getComponent().getClassName());

        // Started again when the interval has passed: the check runs again, still with one receiver.
        UISettings.getInstance().saveLastUpdate(0, app);
        service.startCommand(0, 2);
        // Cleared so that the check below only sees a notice posted after the restart.
        app.getSystemService(NotificationManager.class).cancelAll();
        UISettings.getInstance().setNightMode(app, true);
        localHour(23);
        long end = System.nanoTime() + 2_500_000_000L;
        // 2.5 seconds of polling gives the service time to run and, if it would, to post a notice.
        waitFor("night", () -> System.nanoTime() > end);
        assertNull(readyNotice());
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("STATE")).stream().filter(r -> r instanceof ServiceReceiver).count());
        localHour(9);
        waitFor("notification in the morning", () -> readyNotice() != null);
    }
}
