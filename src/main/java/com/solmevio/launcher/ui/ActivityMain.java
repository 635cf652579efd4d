/*
 * Drives the launcher's main screen from the inherited core's state machine. onStateChange
 * receives each state and reconfigures the logo, the two status text switchers, the progress
 * layout and the two buttons. Each button's label and click listener are swapped per state. The
 * listener fields push the core to its next state (download and continue set DOWNLOAD_IN_PROGRESS,
 * stop sets REJECTED_BY_USER, abort calls abortDownload), and those states come back through
 * onStateChange. Start runs from onCreate, onResume and onRestoreInstanceState, and resets a
 * READY_TO_OPEN core to START before calling startLauncher. Toggling beta saves the setting and
 * moves the core to the other branch.
 */
package com.solmevio.launcher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.core.app.ActivityOptionsCompat;

import com.solmevio.launcher.R;
import com.solmevio.launcher.UI_manager.UIManagerActivity;
import com.solmevio.launcher.UI_manager.UISettings;
import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Constants;
import com.solmevio.launcher.core.utils.PrintUtil;
import com.solmevio.launcher.ui.fragment.permission.PermissionFileAccess;
import com.solmevio.launcher.ui.fragment.permission.PermissionInstall;
import com.solmevio.launcher.ui.fragment.permission.PermissionInternetAccess;
import com.solmevio.launcher.ui.view_utils.UIUtils;
import com.solmevio.launcher.ui.view_utils.onDialogListener;

public class ActivityMain extends UIManagerActivity {
    /**
     * Loaded once in onCreate; onStateChange takes them off the switchers in some states and puts
     * them back in its default case.
     */
    Animation animIn ;
    Animation animOut ;
    /**
     * Set true by onCreate and each onResume, and cleared by the first state outside the
     * permission check, so the logo is hidden only while permission states arrive before any other
     * state.
     */
    Boolean firstOpen = true;
    /**
     * status carries the version line and status2 the message or progress text; both build their
     * views from R.layout.text_view.
     */
    TextSwitcher  status,status2;
    TextView logo_text;
    /**
     * Placeholder text from R.string.wait_3, shown while the download percentage is 0 and in
     * states handled by the default case.
     */
    String wait;
    LinearLayout progress_lay;
    /**
     * open acts as the "first button" and delete as the "second button"; both get a new label and
     * listener per state, so their names do not match their current action.
     */
    Button delete, open;
    ImageView img_logo;
    ProgressBar progress;

    /**
     * Set on the second button only in REJECTED_BY_USER, where it shows the reject label.
     */
    public final View.OnClickListener abortDownloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            core.abortDownload();
        }
    };

    /**
     * Set on the second button only in READY_TO_OPEN.
     */
    public View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UIUtils.deleteApp(getApplicationContext());

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progress_lay = findViewById(R.id.progress_lay);
        progress = findViewById(R.id.progress);
        status = findViewById(R.id.status);
        status2 = findViewById(R.id.status2);
        img_logo = findViewById(R.id.logo);
        logo_text = findViewById(R.id.logo_text);
        open = findViewById(R.id.open);
        wait = getString(R.string.wait_3);
        delete = findViewById(R.id.delete);


        animIn = AnimationUtils.loadAnimation(this, R.anim.window_in);
        animOut = AnimationUtils.loadAnimation(this, R.anim.window_out);
        // Forces both animations to 700 ms, whatever duration the resources declare.
        animIn.setDuration(700);
        animOut.setDuration(700);

        status.setInAnimation(animIn);
        status2.setInAnimation(animIn);
        status.setOutAnimation(animOut);
        status2.setOutAnimation(animOut);

        // A TextSwitcher needs a factory before any text is set; it calls makeView to create the
        // two child views it alternates between.
        status.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                return getLayoutInflater().inflate(R.layout.text_view, null);
            }
        });

        status2.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                return getLayoutInflater().inflate(R.layout.text_view, null);
            }
        });
        // Opens SettingActivity in a new task with the same window animations used by this screen.
        findViewById(R.id.settings).setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.window_in, R.anim.window_out);
        });

        Start();
        // setupListener stays on the open button until onStateChange replaces it with a
        // state-specific listener.
        open.setOnClickListener(setupListener);

        // Passing false only refreshes the beta icon and leaves the core's branch and state alone.
        checkBeta(false);
        findViewById(R.id.beta).setOnClickListener( v -> {
            // newVal is the inverse of the stored setting, and it is saved only if the dialog is
            // accepted. For example, when beta is off, newVal is true and the dialog uses
            // enter_in_beta with the enter_dialog button.
            Boolean newVal = !UISettings.getInstance().isBeta(getApplicationContext()); 
            UIUtils.startDialog(newVal ? R.string.enter_in_beta : R.string.out_of_beta,
                    newVal? R.string.enter_dialog : R.string.exit, R.string.reject_dialog,
                    ActivityMain.this, new onDialogListener() {
                        @Override
                        public void onAccept() {
                            UISettings.getInstance().setBeta(newVal, getApplicationContext());
                            checkBeta(true);
                        }
                    });
        } );
        firstOpen = true;
        UIUtils.checkService(this);
    }

    /**
     * Redraws the beta icon from the stored setting. When applyChange is true, it also points the
     * core at the BETA or MAIN branch, then sets DOWNLOAD_ABORT if a download is running or START
     * otherwise, so the new branch is used. Any exception is printed and swallowed.
     */
    public void checkBeta(Boolean applyChange){
        try {
            ImageView image = findViewById(R.id.beta_icon);
            if (UISettings.getInstance().isBeta(this)) {
                image.setImageResource(R.drawable.ic_check_on);
            } else {
                image.setImageResource(R.drawable.ic_check_off);
            }
            if (applyChange){
                core.setCurrentBranch(UISettings.getInstance().isBeta(getApplicationContext())?Constants.BETA:Constants.MAIN);
                if (core.isInDownload()) {
                    core.setState(state.DOWNLOAD_ABORT);
                } else {
                    core.setState(state.START);
                }
            }
        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
        }
    }

    /**
     * Works in three passes: logo visibility, status animations, then per-state buttons and text.
     */
    @Override
    public void onStateChange(state state, String msg) {
        // For a state outside the permission check: the settings dialog is shown once on first
        // launch (setLaunched clears the flag), the battery prompt opens if the service runs
        // without battery permission, and the logo is shown.
        if (!UIUtils.isInPermissionCheck(state)) {
            if (UISettings.getInstance().isFirstLaunch(this)) {
                permissionDialog();
                UISettings.getInstance().setLaunched(this);
            }

            if (UIUtils.isMyServiceRunning(this) && !UIUtils.checkBatteryPermission(this)) {
                UIUtils.openBatteryIntent(this);
            }
            try {
                img_logo.setImageResource(R.drawable.ic_logo_off);
            } catch (Exception e) {
                PrintUtil.printStackTrace(e);
            }

            UIUtils.changeVisibility(img_logo, View.VISIBLE);
            UIUtils.changeVisibility(logo_text, View.VISIBLE);
            firstOpen = false;
        } else {
            // After the first non-permission state, later permission states leave the logo
            // visible.
            if (firstOpen) {
                UIUtils.changeVisibility(img_logo, View.INVISIBLE);
                UIUtils.changeVisibility(logo_text, View.INVISIBLE);
            }
        }

        // Animations are removed on connection errors and during downloads once the percentage is
        // nonzero, so frequent percent updates replace text instantly. Download states at 0
        // percent keep whatever animations were last set. Every other state restores animIn and
        // animOut.
        switch (state) {
            case ERROR_CONNECTION:
            	status.setInAnimation(null);
              	status2.setInAnimation(null);
              	status.setOutAnimation(null);
              	status2.setOutAnimation(null);
                break;
            case DOWNLOAD_IN_PROGRESS:
            case DOWNLOAD_CONTINUE:
            case DOWNLOAD_UPDATE:
            case DOWNLOAD_FAILED: {
            
            	if (core.getPercentage() != 0){
            		status.setInAnimation(null);
              		status2.setInAnimation(null);
              		status.setOutAnimation(null);
              		status2.setOutAnimation(null);
            	}
			}
            break;
            
            default:
            	status.setInAnimation(animIn);
              	status2.setInAnimation(animIn);
              	status.setOutAnimation(animOut);
              	status2.setOutAnimation(animOut);
        }
        // Cases match by value, not by position, so the default placed mid-switch only catches
        // unlisted states. Its break stops it falling into DOWNLOAD_COMPLETE.
        switch (state) {
            // While downloading, the setup button is greyed out and inert, and the second button
            // reads stop and moves the core to REJECTED_BY_USER.
            case DOWNLOAD_UPDATE:
            case DOWNLOAD_FAILED:
            case DOWNLOAD_CONTINUE:
            case DOWNLOAD_IN_PROGRESS: {
                try {
                    img_logo.setImageResource(R.drawable.ic_logo_off);
                    disableFirstButton(getString(R.string.setup));
                    enableSecondButton(getString(R.string.stop), cancelDownloadListener);
                    updateDownloadStatus(true);
                } catch (Exception e) {
                    PrintUtil.printStackTrace(e);
                }
                break;
            }
            // WAIT changes nothing, so the screen keeps its previous look.
            case WAIT:
                break;
            // Catches states with no case of their own, such as START or DOWNLOAD_ABORT. It shows
            // the progress layout with the wait text and hides both buttons.
            default: {
                try {
                    updateDownloadStatus(true);
                    img_logo.setImageResource(R.drawable.ic_logo_off);
                    setStatus(wait, false);
                    UIUtils.changeVisibility(open, View.GONE);
                    UIUtils.changeVisibility(delete, View.GONE);
                } catch (Exception e) {
                    PrintUtil.printStackTrace(e);
                }
                break;
            }
            // Shows the same screen as the download states, including the stop button.
            case DOWNLOAD_COMPLETE: {
                try {
                    img_logo.setImageResource(R.drawable.ic_logo_off);
                    disableFirstButton(getString(R.string.setup));
                    enableSecondButton(getString(R.string.stop), cancelDownloadListener);
                    updateDownloadStatus(true);
                } catch (Exception e) {
                    PrintUtil.printStackTrace(e);
                }
                break;
            }
            // Open launches the package named by R.string.office_name and the second button
            // deletes it. With auto-open on, the package starts at once and this screen closes.
            case READY_TO_OPEN:
                try {
                    enableSecondButton(getString(R.string.delete), deleteClickListener);
                    enableFirstButton(getString(R.string.open), openListener);
                    UIUtils.changeVisibility(progress_lay, View.INVISIBLE);
                    setStatus(UIUtils.getLastUpdateString(this), true);
                    img_logo.setImageResource(R.drawable.ic_logo);
                    // The launch intent is null when that package is not installed or has no
                    // launcher activity, and auto-open is then skipped.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(getResources().getString(R.string.office_name));
                    if (intent != null) {
                        if (UISettings.getInstance().getAutoOpen(this)) {
                            startActivity(intent);
                            this.finish();
                        }
                    }
                } catch (Exception e) {
                    PrintUtil.printStackTrace(e);
                }
                break;
            // Offers only an exit button. The status text changes only when the core reports a
            // nonzero timeout; otherwise the previous message stays.
            case ERROR_CONNECTION:
                try {
                    UIUtils.changeVisibility(progress_lay, View.INVISIBLE);
                    UIUtils.changeVisibility(open, View.GONE);
                    enableSecondButton(getString(R.string.exit), finish);
                    img_logo.setImageResource(R.drawable.ic_logo_off);
                    if (core.getTimeOut() != 0) {
                        setStatus(getString(R.string.connection_lost, UIUtils.getTimeOutString(core)), false);
                    }
                } catch (Exception e) {
                    PrintUtil.printStackTrace(e);
                }
                break;

            case REJECTED_BY_USER:
                try {
                    img_logo.setImageResource(R.drawable.ic_logo_off);
                    // Passing false hides the progress layout but still writes the current
                    // percentage text.
                    updateDownloadStatus(false);
                    enableSecondButton(getString(R.string.reject), abortDownloadListener);
                    enableFirstButton(getString(R.string.contnue), continueListener);
                } catch (Exception e) {
                    PrintUtil.printStackTrace(e);
                }
                break;
            case UPDATE_READY_TO_DOWNLOAD:
                UIUtils.changeVisibility(progress_lay, View.INVISIBLE);
                // Stores the time of this update check. With auto download on, the core goes
                // straight to DOWNLOAD_IN_PROGRESS, which returns here as a new state.
                UISettings.getInstance().saveLastUpdate(System.currentTimeMillis(), getApplicationContext());
                if (core.getAutoDownLoad()) {
                    core.setState(state.DOWNLOAD_IN_PROGRESS);

                } else {
                    setStatus(getString(R.string.update_ready), true);
                    img_logo.setImageResource(R.drawable.ic_logo);
                    enableFirstButton(getString(R.string.download), downloadListener);
                    enableSecondButton(getString(R.string.exit), finish);
                }
                break;
            case SELECT_BRANCH: {
                // Picks index 1 for beta and 0 for main, so the branch list must hold at least two
                // entries when beta is on. There is no try block here, so a shorter list throws
                // out of onStateChange.
                core.setCurrentBranch(core.getBranches().get(UISettings.getInstance().isBeta(this) ? 1 : 0 ));
            }
            break;
            case UPDATE_READY_TO_INSTALL:
                try {
                    enableSecondButton(getString(R.string.exit), finish);
                    enableFirstButton(getString(R.string.setup), setupListener);
                    UIUtils.changeVisibility(progress_lay, View.INVISIBLE);
                    UISettings.getInstance().saveLastUpdate(System.currentTimeMillis(), getApplicationContext());
                    // showVersion true brings up the version line, and null is passed as the
                    // message text.
                    setStatus(null, true);
                    img_logo.setImageResource(R.drawable.ic_logo);
                } catch (Exception e) {
                    PrintUtil.printStackTrace(e);
                }
                break;

            // Hides both buttons and opens the permission screen that matches the core's code; any
            // other code opens nothing.
            case ERROR_PERMISSION_REQURE:
                UIUtils.changeVisibility(delete, View.GONE);
                UIUtils.changeVisibility(open, View.GONE);
                // Permission codes reported by the core
                switch (core.getPermissionCode()) {
                    case Constants.REQURE_PERMISSION_INTERNET:
                        startFragment(PermissionInternetAccess.class);
                        break;
                    case Constants.REQURE_PERMISSION_EXTERNAL_STORAGE:
                        startFragment(PermissionFileAccess.class);
                        break;
                    case Constants.REQURE_PERMISSION_INSTALL:
                        startFragment(PermissionInstall.class);
                        break;

                }
                break;
        }
    }

    /**
     * Greys out the first button and replaces its listener with an empty one, so the action it
     * held before, such as setup, cannot fire while it stays visible.
     */
    public void disableFirstButton(String text) {
        open.setBackgroundResource(R.drawable.inactive_button);
        int color = getColor(R.color.gray_switch_off);
        open.setTextColor(color);
        open.setText(text);
        UIUtils.changeVisibility(open, View.VISIBLE);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    /**
     * Red background with white text marks the button as active; any exception is printed and the
     * button is left as it was.
     */
    public void enableFirstButton(String text, View.OnClickListener listener) {
        try {

            open.setBackgroundResource(R.drawable.red_button);
            open.setText(text);
            int color = getColor(R.color.white);
            open.setTextColor(color);
            UIUtils.changeVisibility(open, View.VISIBLE);
            open.setOnClickListener(listener);

        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
        }
    }

    /**
     * The second button's background and colour are never changed; only its text, visibility and
     * listener change.
     */
    public void enableSecondButton(String text, View.OnClickListener listener) {
        try {

            delete.setText(text);
            UIUtils.changeVisibility(delete, View.VISIBLE);
            delete.setOnClickListener(listener);

        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
        }
    }

    /**
     * When the stored service setting is on, only this activity finishes; otherwise finishAffinity
     * closes every activity in the task.
     */
    public final View.OnClickListener finish = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (UISettings.getInstance().IsEnableService(getApplicationContext())){
                finish();
            } else {
                finishAffinity();
            }

        }
    };

    /**
     * Starts the package named by R.string.office_name and closes this screen; if no launch intent
     * exists, the click does nothing.
     */
    public final View.OnClickListener openListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getResources().getString(R.string.office_name));
            if (intent != null) {

                startActivity(intent);
                finish();
            }

        }
    };


    /**
     * Starts InstallActivity, which hands the downloaded package to the system installer.
     */
    public final View.OnClickListener setupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), InstallActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }
    };

    public final View.OnClickListener downloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The new state comes back through onStateChange, which resets the buttons; open is
            // hidden right away so it cannot be clicked again in the meantime.
            core.setState(state.DOWNLOAD_IN_PROGRESS);
            UIUtils.changeVisibility(open, View.INVISIBLE);
        }
    };

    public final View.OnClickListener continueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            core.setState(state.DOWNLOAD_IN_PROGRESS);

        }
    };


    public final View.OnClickListener cancelDownloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            core.setState(state.REJECTED_BY_USER);
        }
    };

    /**
     * The version line is set only while status is not yet visible, so it is written once per
     * appearance; showVersion false hides it. status2 gets the message, e.g. a percent string or
     * the wait text.
     */
    public void setStatus(String text, Boolean showVersion) {
        if (showVersion) {
            if (status.getVisibility() != View.VISIBLE) {
                UIUtils.setVisibilityIfNotNullOrEmpty(getString(R.string.version, core.getLastVersion()), status, true);
            }
        } else {
            UIUtils.setVisibilityIfNotNullOrEmpty(null, status, true);
        }
        try{ 
        	if (status2.getCurrentView() != null) {
        		// Skips identical text so the switcher does not animate to the same words on
        		// repeated updates.
        		if (((TextView)status2.getCurrentView()).getText().equals(text)) {
        			return;
        		}
        	}
        }catch (Exception e){
             PrintUtil.printStackTrace(e);
        }
   		 UIUtils.setVisibilityIfNotNullOrEmpty(text, status2, false);
    }


    /**
     * Accepting the dialog runs the battery check and applies the default settings; rejecting it
     * changes nothing.
     */
    public void permissionDialog() {
        UIUtils.startDialog(R.string.default_setting, R.string.default_settings_ok, R.string.candel_dialog, this, new onDialogListener() {
            @Override
            public void onAccept() {
                UIUtils.checkBatteryAndOpen(ActivityMain.this);
                UIUtils.setDefaultSettings(ActivityMain.this);
            }
        });
    }

    /**
     * At 0 percent it shows the wait text. Otherwise it formats R.string.percent with the
     * percentage and the full size in MB, e.g. 45 and the size string. showProgress sets whether
     * the progress layout is visible or invisible.
     */
    public void updateDownloadStatus(Boolean showProgress) {
        int percentage = core.getPercentage();
        Log.d("percentageIs", String.valueOf(percentage));
        if (percentage != 0) {
            setStatus(getString(R.string.percent, String.valueOf(core.getPercentage()), core.getFullSizeInMB()), false);
        } else {
            setStatus(wait, false);
        }
        if (showProgress) {
            UIUtils.changeVisibility(progress_lay, View.VISIBLE);
        } else {
            UIUtils.changeVisibility(progress_lay, View.INVISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting firstOpen lets the logo hide again while permission-check states arrive after
        // returning to the screen.
        firstOpen = true;
        Start();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Start();
    }

    /**
     * A core still at READY_TO_OPEN is put back to START, so the cycle runs again before
     * startLauncher is called.
     */
    public void Start() {
        if (core.getStatus() == state.READY_TO_OPEN) {
            core.setState(state.START);
        }
        startLauncher();
    }

    /**
     * Despite the name, this starts the given class as an activity in a new task with a scene
     * transition; the classes passed in are the permission screens.
     */
    public void startFragment(Class fragment) {

        Intent intent = new Intent(this, fragment);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle());

    }


}
