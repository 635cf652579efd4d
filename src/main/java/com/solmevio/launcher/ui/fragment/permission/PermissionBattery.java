/*
 * Shows the battery permission layout as a screen on the shared activity base; its onStateChange
 * is empty, so no state change closes it from here.
 */
package com.solmevio.launcher.ui.fragment.permission;

import android.os.Bundle;

import com.solmevio.launcher.R;
import com.solmevio.launcher.UI_manager.UIManagerActivity;
import com.solmevio.launcher.core.state;

public class PermissionBattery extends UIManagerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_battery);
    }

    @Override
    public void onStateChange(state state, String msg) {

    }
}
