/*
 * Registers each screen in UIManager's list from onCreate until onDestroy. A screen listens for
 * the core's STATE_MSG broadcasts only while it is resumed. Each broadcast's text goes through
 * state.fromString, and the parsed state is posted together with the raw text to the subclass's
 * onStateChange. Subclasses implement onStateChange and can call startLauncher to hand the core
 * this screen as its context.
 */
package com.solmevio.launcher.UI_manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.solmevio.launcher.core.core_interface;
import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Constants;
import com.solmevio.launcher.core.utils.PrintUtil;

/**
 * A screen that hears the core: while it is in front, each state the core broadcasts reaches
 * onStateChange on the UI thread.
 */
public abstract class UIManagerActivity extends Activity {
    /**
     * The same core singleton for every screen, so one screen can read state that another screen
     * caused.
     */
    protected core_interface core = core_interface.getInstance();

    /**
     * A single receiver per screen, kept in a field so that onPause unregisters the exact object
     * that onResume registered.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra(Constants.STATE_MSG);
            // onReceive runs on the main thread, but runOnUiThread still keeps subclasses from
            // depending on that. A null extra goes to state.fromString unchanged.
            runOnUiThread(() -> onStateChange(state.fromString(msg), msg));
        }
    };

    public abstract void onStateChange(state state, String msg);

    /**
     * Starts the core with this screen's context; the core then runs Queue_commander every second.
     */
    public void startLauncher() {
        core.initialise(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so the list holds exactly the screens that are
        // created and not yet destroyed.
        UIManager.getInstance().getActivities().add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter(Constants.STATE_MSG), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException. The
            // error is logged and not rethrown, so super.onPause has already run and the pause
            // completes.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so during teardown the list no longer counts this
        // screen.
        UIManager.getInstance().getActivities().remove(this);
        super.onDestroy();
    }
}
