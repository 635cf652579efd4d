/*
 * Settings screen with three switches. Night mode is saved directly. The service switch saves the
 * service and auto-download setting but first requires battery permission. The beta switch needs a
 * confirmation dialog before it saves the branch and moves the core to DOWNLOAD_ABORT or START,
 * and the switch is reset to the stored value when the dialog is dismissed. State changes from the
 * core are ignored here.
 */
package com.solmevio.launcher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.solmevio.launcher.R;
import com.solmevio.launcher.UI_manager.UIManagerActivity;
import com.solmevio.launcher.UI_manager.UISettings;
import com.solmevio.launcher.core.core_interface;
import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Constants;
import com.solmevio.launcher.core.utils.PrintUtil;
import com.solmevio.launcher.ui.view_utils.UIUtils;
import com.solmevio.launcher.ui.view_utils.onDialogListener;

public class SettingActivity extends UIManagerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setNightModeButton();
        setAutoDownloadButton();
        setBetaButton();
        findViewById(R.id.back).setOnClickListener(view -> {
            finish();
            overridePendingTransition(R.anim.window_in, R.anim.window_out);
        });
    }

    /**
     * Uses a click listener rather than a change listener, so the dialog opens only on a user tap
     * and not when the code calls setChecked.
     */
    private void setBetaButton() {
        SwitchCompat beta = findViewById(R.id.beta);
        beta.setChecked(UISettings.getInstance().isBeta(this));
        beta.setOnClickListener( v -> {
            // The switch has already flipped when the click arrives, so isChecked holds the
            // requested value.
            Boolean newVal = beta.isChecked();
            UIUtils.startDialog(newVal ? R.string.enter_in_beta : R.string.out_of_beta,
                    newVal? R.string.enter_dialog : R.string.exit, R.string.reject_dialog,
                    SettingActivity.this, new onDialogListener() {
                        @Override
                        public void onAccept() {
                            UISettings.getInstance().setBeta(newVal, getApplicationContext());
                            core.setCurrentBranch(UISettings.getInstance().isBeta(getApplicationContext())?Constants.BETA:Constants.MAIN);
                            if (core.isInDownload()) {
                                core.setState(state.DOWNLOAD_ABORT);
                            } else {
                                core.setState(state.START);
                            }
                        }
                        @Override
                        public void onDismiss(){
                            // Resyncs with the stored value, so a rejected dialog puts the switch
                            // back and an accepted one leaves it on the new value.
                            beta.setChecked(UISettings.getInstance().isBeta(getApplicationContext()));
                        }
                    });
        } );
    }

    /**
     * This screen does not react to core state changes.
     */
    @Override
    public void onStateChange(state state, String msg) {

    }

    private void setAutoDownloadButton() {
        SwitchCompat service = findViewById(R.id.auto_download);
        service.setChecked(UISettings.getInstance().IsEnableService(this));
        service.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning on without battery permission flips the switch back and opens the
                // battery prompt. setChecked(false) re-enters this listener with b false, which
                // saves auto download and the service as off.
                if (b && !UIUtils.checkBatteryPermission(getApplicationContext())) {
                    service.setChecked(false);
                    UIUtils.openBatteryIntent(SettingActivity.this);
                    return;
                }
                try {
                    // A failure here is printed, and the service setting is still saved below.
                    core_interface.getInstance().setAutoDownload(b);
                } catch (Exception e) {
                    PrintUtil.printStackTrace(e);
                }
                UISettings.getInstance().setServiceEnabled(b, getApplicationContext());
                UIUtils.checkService(getApplicationContext());
            }
        });
    }

    private void setNightModeButton() {
        SwitchCompat nightMode = findViewById(R.id.night_mode);
        nightMode.setChecked(UISettings.getInstance().isNightMode(this));
        nightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                UISettings.getInstance().setNightMode(getApplicationContext(), b);
            }
        });
    }


}
