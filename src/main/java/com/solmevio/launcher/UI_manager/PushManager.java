/*
 * Posts one notification under a fixed id on a channel it creates the first time it is needed.
 * Tapping the notification opens the intent most recently passed to setPendingIntent, so that call
 * has to come before sendNotify. Because the id never changes, a later call replaces a
 * notification that is still showing instead of adding a second one. Nothing is posted when
 * UIUtils.checkNightMode returns false.
 */
package com.solmevio.launcher.UI_manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.solmevio.launcher.R;
import com.solmevio.launcher.ui.view_utils.UIUtils;

/**
 * Posts the "update is ready" notification on the service's channel; night mode holds it back.
 */
public class PushManager {
    /**
     * Built eagerly when the class loads, so every caller of getInstance shares the one held
     * intent.
     */
    private static final PushManager instance = new PushManager();
    // The foreground service notification has id 51 (UIConstants.SERVICE_ID).
    private static final int NOTIFY_ID = 52;
    /**
     * Shared by all callers: the last setPendingIntent wins, and sendNotify wraps whatever is held
     * at the moment it runs.
     */
    private Intent intent;

    public static PushManager getInstance() {
        return instance;
    }

    public void setPendingIntent(Intent intent) {
        this.intent = intent;
    }

    public void sendNotify(String text, Context context) {
        // The early return comes before any channel or PendingIntent is made, so a held-back call
        // leaves no trace.
        if (!UIUtils.checkNightMode(context)) {
            return;
        }
        String channelId = context.getString(R.string.service_notify_id);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The lookup makes the channel once; after that every call finds it and reuses its name
        // and importance.
        if (manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.service_notify_msg), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // With request code 0 every call maps to the same PendingIntent. FLAG_UPDATE_CURRENT
        // replaces its extras with those of the current intent, and FLAG_IMMUTABLE is required for
        // PendingIntents on recent Android releases.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // setAutoCancel removes the notification when it is tapped, and NOTIFY_ID makes each post
        // overwrite the last.
        manager.notify(NOTIFY_ID, new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_updater_round)
                .setContentTitle(context.getString(R.string.service_notify))
                .setContentText(text)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }
}
