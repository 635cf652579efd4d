package com.solmevio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmevio.launcher.UI_manager.UISettings;
import com.solmevio.launcher.core.state;
import com.solmevio.launcher.ui.ActivityMain;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * From a fresh start, the core offers main version 3. Confirming the beta row's dialog stores beta
 * as true, switches the core to the beta branch, checks the row's icon, and leads to an offer of
 * beta/4.apk at version 3's replacement, version 4.
 */
public class BetaMainTest extends AppHarness {

    @Test
    public void theBetaRowSwitchesToTheBetaBranchAndChecksAgain() throws Exception {
        ActivityMain screen = startMain();
        waitFor("update offer", () -> core.getStatus() == state.UPDATE_READY_TO_DOWNLOAD);
        assertEquals("3", core.getLastVersion());

        // Tapping the row opens a confirmation dialog and changes nothing by itself; the asserts
        // below run only after the positive button is tapped.
        screen.findViewById(R.id.beta).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.enter_in_beta), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.positive).performClick();

        assertTrue(UISettings.getInstance().isBeta(app));
        assertEquals("beta", core.getCurrentBranch());
        ImageView icon = screen.findViewById(R.id.beta_icon);
        // getCreatedFromResId identifies the drawable resource now set on the icon.
        assertEquals(R.drawable.ic_check_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The link suffix shows that the new offer came from the beta folder and not from the
        // earlier main result.
        waitFor("beta update offer", () -> core.getStatus() == state.UPDATE_READY_TO_DOWNLOAD && core.getLink().endsWith("/beta/4.apk"));
        assertEquals("4", core.getLastVersion());
    }
}
