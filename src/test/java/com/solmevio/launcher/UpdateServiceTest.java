package com.solmevio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.solmevio.launcher.UI_manager.UISettings;
import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Constants;
import com.solmevio.launcher.service.UpdateService;
import com.solmevio.launcher.ui.ActivityMain;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UpdateServiceTest extends AppHarness {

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
        Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        waitFor("update ready to install", () -> core.getStatus() == state.UPDATE_READY_TO_INSTALL);
        waitFor("notification", () -> readyNotice() != null);
        assertEquals(ActivityMain.class.getName(),
                shadowOf(readyNotice().contentIntent).getSavedIntent().getComponent().getClassName());

        app.getSystemService(NotificationManager.class).cancelAll();
        UISettings.getInstance().setNightMode(app, true);
        localHour(23);
        long end = System.nanoTime() + 2_500_000_000L;
        waitFor("night", () -> System.nanoTime() > end);
        assertNull(readyNotice());
        localHour(9);
        waitFor("notification in the morning", () -> readyNotice() != null);
    }
}
