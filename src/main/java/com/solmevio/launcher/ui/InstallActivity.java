/*
 * Hands the downloaded package at Settings.instance.getTempFile() to the system installer through
 * a FileProvider content URI, and marks the install lock before starting it. When the installer
 * returns with the install request code, it releases the lock, sets the core to START and closes.
 * If the activity is destroyed while the lock is still held, outside a configuration change,
 * onDestroy does the same release and restart.
 */
package com.solmevio.launcher.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.solmevio.launcher.R;
import com.solmevio.launcher.core.LockManager;
import com.solmevio.launcher.core.core_interface;
import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Constants;
import com.solmevio.launcher.core.utils.Settings;

import java.io.File;

public class InstallActivity extends Activity {
    core_interface core;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);
        core = core_interface.getInstance();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Recreated (a rotation) while the installer is open: its result comes back here.
        if (savedInstanceState != null) return;
        File file = new File(Settings.instance.getTempFile());
        // The authority is this app's package name plus ".provider", and the provider declared for
        // the app must use the same authority.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive");
        // Grants the installer read access to the content URI; without it, the installer cannot
        // open the file.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The request code must match the check in onActivityResult.
        LockManager.getInstance().setInInstall();
        startActivityForResult(intent, Constants.REQUEST_INSTALL);
        overridePendingTransition(0, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result code, whether installed or cancelled, is handled the same way.
        if (requestCode == Constants.REQUEST_INSTALL) {
            LockManager.getInstance().setInstallComplete();
            core.setState(state.START);
            overridePendingTransition(R.anim.window_in, R.anim.window_out);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Leaving by any other route than the installer's result also releases the install lock
        // and restarts the core; a rotation does not.
        super.onDestroy();
        if (isChangingConfigurations() || !LockManager.getInstance().isInInstall()) return;
        core.setState(state.START);
        LockManager.getInstance().setInstallComplete();
    }
}
