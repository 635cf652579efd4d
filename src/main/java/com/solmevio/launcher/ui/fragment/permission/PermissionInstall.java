/*
 * Shows the install-permission screen. Its button opens the system page that lets this package
 * install unknown apps, scoped to this app by a package: URI. The screen stays open only while the
 * core's permission code is REQURE_PERMISSION_INSTALL. The next state broadcast that arrives with
 * any other code finishes it, whatever the state or message.
 */
package com.solmevio.launcher.ui.fragment.permission;

import static com.solmevio.launcher.ui.view_utils.UIConstants.PERMISSION_INSTALL_REQUEST;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.solmevio.launcher.R;
import com.solmevio.launcher.UI_manager.UIManagerActivity;
import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Constants;

/**
 * Sends the user to the system screen that lets this app install packages.
 */
public class PermissionInstall extends UIManagerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays the same enter animation as the other permission screen when this screen opens.
        overridePendingTransition(R.anim.window_in, R.anim.window_out);
        setContentView(R.layout.permission_install);

        findViewById(R.id.open_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + getPackageName()));
                // The request code comes from UIConstants. Leaving this screen depends on
                // onStateChange, not on the result of this request.
                startActivityForResult(intent, PERMISSION_INSTALL_REQUEST);
            }
        });
    }

    @Override
    public void onStateChange(state state, String msg) {
        // Any other permission code closes this screen.
        if (core.getPermissionCode() != Constants.REQURE_PERMISSION_INSTALL) {
            // Set just before finish, so the close uses the same animation pair as the open.
            overridePendingTransition(R.anim.window_in, R.anim.window_out);
            finish();
        }
    }
}
