/*
 * Acts on broadcasts whose STATE_MSG extra names a state. Ready-to-install posts a notification
 * that opens ActivityMain, with core's last version in its text. Ready-to-download moves core into
 * DOWNLOAD_IN_PROGRESS. Select-branch sets core's branch to beta or main from the UI setting.
 * Other states are ignored. UpdateService registers this receiver, filtering on the STATE_MSG
 * action, from its repeating task.
 */
package com.solmevio.launcher.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solmevio.launcher.R;
import com.solmevio.launcher.UI_manager.PushManager;
import com.solmevio.launcher.UI_manager.UISettings;
import com.solmevio.launcher.core.core_interface;
import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Constants;
import com.solmevio.launcher.ui.ActivityMain;

public class ServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra(Constants.STATE_MSG);
        core_interface core = core_interface.getInstance();

        switch (state.fromString(msg)) {
            case UPDATE_READY_TO_INSTALL:
                Intent push = new Intent(context, ActivityMain.class);
                PushManager.getInstance().setPendingIntent(push);
                String notifyMess = context.getApplicationContext().getString(R.string.dowload_complete, core.getLastVersion());
                PushManager.getInstance().sendNotify(notifyMess, context);
                break;

            case UPDATE_READY_TO_DOWNLOAD:
                core.setState(state.DOWNLOAD_IN_PROGRESS);
                break;

            case SELECT_BRANCH:
                // The beta flag is read from UI settings at receive time, so a changed toggle
                // takes effect on the next SELECT_BRANCH broadcast.
                core.setCurrentBranch(UISettings.getInstance().isBeta(context)? Constants.BETA : Constants.MAIN);
                break;
        }
    }
}
