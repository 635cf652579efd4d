/*
 * Shows the network-permission screen. Its button requests INTERNET and ACCESS_WIFI_STATE at
 * runtime under request code REQURE_PERMISSION_INTERNET. If any answer comes back refused, the
 * system details page for this app opens so the user can grant the permission there. When every
 * permission is granted, nothing more happens on this screen. It closes once a core broadcast
 * arrives whose permission code is no longer REQURE_PERMISSION_INTERNET.
 */
package com.solmevio.launcher.ui.fragment.permission;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.solmevio.launcher.R;
import com.solmevio.launcher.UI_manager.UIManagerActivity;
import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Constants;

/**
 * Asks for the network permissions and falls back to the system app settings screen when they are
 * refused.
 */
public class PermissionInternetAccess extends UIManagerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.window_in, R.anim.window_out);
        setContentView(R.layout.permission_internet);

        findViewById(R.id.open_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this activity explicitly because the code runs inside the anonymous
                // listener. Both permissions are requested in a single dialog round.
                ActivityCompat.requestPermissions(PermissionInternetAccess.this,
                        new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE},
                        Constants.REQURE_PERMISSION_INTERNET);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored, leaving the screen unchanged.
        if (requestCode == Constants.REQURE_PERMISSION_INTERNET) {
            // An empty result array, which Android delivers when the request is interrupted, skips
            // the loop and opens nothing.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Uri.fromParts with the package scheme points the details page at this app.
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                    // Returning after the first refusal opens the settings page once, even if both
                    // permissions were refused.
                    return;
                }
            }
        }
    }

    @Override
    public void onStateChange(state state, String msg) {
        // Any other permission code closes this screen.
        if (core.getPermissionCode() != Constants.REQURE_PERMISSION_INTERNET) {
            // Closes with the same animation pair used when the screen opened.
            overridePendingTransition(R.anim.window_in, R.anim.window_out);
            finish();
        }
    }
}
