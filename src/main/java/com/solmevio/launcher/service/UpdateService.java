/*
 * Keeps a sticky service alive that runs Repeater periodically on a single-thread scheduler,
 * running in the foreground on Android O and above. Each run initialises core and registers
 * ServiceReceiver if it is not already registered. When the update interval has passed and no
 * download is active, the run moves core to START. When the interval has not passed and no
 * activity is open, it shuts core down and unregisters the receiver. Both the period and the due
 * check use UISettings' elapsed time.
 */
package com.solmevio.launcher.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.solmevio.launcher.R;
import com.solmevio.launcher.UI_manager.UIManager;
import com.solmevio.launcher.UI_manager.UISettings;
import com.solmevio.launcher.core.core_interface;
import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Constants;
import com.solmevio.launcher.core.utils.PrintUtil;
import com.solmevio.launcher.ui.view_utils.UIConstants;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UpdateService extends Service {

    /**
     * Replaced on every start so that only one repeating task is active at a time.
     */
    ScheduledExecutorService executor;
    Repeater repeater;
    /**
     * Null means not registered; RegisterReceiver and UnregisterReceiver keep that rule.
     */
    ServiceReceiver receiver;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        start();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        }

        // START_STICKY asks the system to recreate the service after killing it, which calls start
        // again.
        return START_STICKY;
    }


    /**
     * Shutting down the old executor cancels its periodic task, because
     * ScheduledThreadPoolExecutor drops periodic tasks on shutdown by default.
     */
    void start() {
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(1);
        } else {
            executor.shutdown();
            executor = new ScheduledThreadPoolExecutor(1);
        }

        try {
            repeater = new Repeater(getApplicationContext());
            // The first run happens immediately. The period is read once, so a changed interval
            // only applies at the next start. A zero or negative period throws, is logged, and
            // leaves nothing scheduled.
            executor.scheduleAtFixedRate(repeater, 0, UISettings.getInstance().getElapsedTime(this), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
        }
    }

    /**
     * Called from Repeater on the executor thread on every run; the null check makes repeat calls
     * do nothing. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
     */
    public void RegisterReceiver() {
        if (receiver != null) return;
        try {
            IntentFilter intentFilter = new IntentFilter(Constants.STATE_MSG);
            receiver = new ServiceReceiver();
            ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // If start never ran, executor is null; the resulting exception is caught and logged.
            executor.shutdown();
        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
        }
        UnregisterReceiver();
    }

    /**
     * Unregistering a receiver that is null or not registered throws, which is logged. The field
     * is cleared either way so a later run can register again.
     */
    private void UnregisterReceiver() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
        }
        receiver = null;
    }

    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = getString(R.string.service_notify_id);
        String channelName = getString(R.string.service_notify_msg);
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.service_notify);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        Notification notification =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setOngoing(true)
                        .setAutoCancel(false)
                        .setColor(getColor(R.color.background))
                        .setCustomContentView(notificationLayout)
                        .setSmallIcon(R.drawable.ic_updater_round)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_updater))
                        .setContentTitle(getString(R.string.service_notify))
                        .setPriority(3)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();


        // Promotes the service to the foreground with the ongoing notification built above, under
        // the fixed SERVICE_ID.
        startForeground(UIConstants.SERVICE_ID, notification);
    }


    /**
     * Holds the application context passed from start, so a run does not keep a reference to the
     * service as its context.
     */
    class Repeater implements Runnable {
        final Context context;

        public Repeater(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            core_interface core = core_interface.getInstance();
            core.initialise(context);
            // Registers the receiver unless it is registered already.
            RegisterReceiver();
            // Due when the last update plus the interval is strictly earlier than now. For
            // example, last update 1000 with interval 600000 is due once the clock passes 601000
            // ms.
            if (UISettings.getInstance().getLastUpdate(context) + UISettings.getInstance().getElapsedTime(context) < System.currentTimeMillis()) {
                switch (core.getStatus()) {
                    // These download states leave the state untouched, so a running or failed
                    // download is not restarted.
                    case DOWNLOAD_IN_PROGRESS:
                    case DOWNLOAD_UPDATE:
                    case DOWNLOAD_CONTINUE:
                    case DOWNLOAD_FAILED:
                        // если загрузка видётся
                        break;
                    default:
                        core.setState(state.START);
                }
            } else {
                // The executor keeps running after this shutdown, so the next run re-initialises
                // core and registers the receiver again.
                if (UIManager.getInstance().getActivities().isEmpty()) {
                    // если нет активити , завершаем процесс
                    core.shutdown();
                    UnregisterReceiver();
                }
            }
        }
    }
}
