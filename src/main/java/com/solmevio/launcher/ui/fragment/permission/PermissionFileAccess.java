/*
 * Asks the user for storage write access and, when it is refused, opens this app's system details
 * page so it can be granted by hand. The button starts the runtime request.
 * onRequestPermissionsResult picks out the answer by request code. onStateChange closes the screen
 * once the core reports a permission code other than the external-storage one.
 */
package com.solmevio.launcher.ui.fragment.permission;

import static com.solmevio.launcher.ui.view_utils.UIConstants.PERMISSION_STORAGE_REQUEST;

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

public class PermissionFileAccess extends UIManagerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same enter and exit animations play again when onStateChange finishes the screen.
        overridePendingTransition(R.anim.window_in, R.anim.window_out);
                setContentView(R.layout.fragment_storage_permission);

        findViewById(R.id.open_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(PermissionFileAccess.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_STORAGE_REQUEST);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_STORAGE_REQUEST) {
            // Only the first result is read because only one permission is requested; an empty
            // array, which arrives when the request is interrupted, opens nothing.
            if (grantResults != null && grantResults.length > 0
                    && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package URI points the details screen at this app.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
            }
        }
    }

    @Override
    public void onStateChange(state state, String msg) {
        // Any other permission code closes this screen.
        if (core.getPermissionCode() != Constants.REQURE_PERMISSION_EXTERNAL_STORAGE) {
            overridePendingTransition(R.anim.window_in, R.anim.window_out);
            finish();
        }
    }
}
