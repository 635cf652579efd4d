/*
 * Opens the settings screen from the main screen's settings button and toggles its night mode,
 * auto download and beta switches. When the battery exemption is missing, auto download stays off
 * and asks for the exemption instead. Once the exemption is granted it stores the setting and
 * starts UpdateService. Declining the beta dialog leaves beta off, and a new settings screen shows
 * the stored values.
 */
package com.solmevio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.appcompat.widget.SwitchCompat;

import com.solmevio.launcher.UI_manager.UISettings;
import com.solmevio.launcher.service.UpdateService;
import com.solmevio.launcher.ui.ActivityMain;
import com.solmevio.launcher.ui.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppHarness {

    @Test
    public void theSwitchesAreStoredAndReadBack() throws Exception {
        ActivityMain screen = startMain();
        screen.findViewById(R.id.settings).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();

        ((SwitchCompat) settings.findViewById(R.id.night_mode)).performClick();
        assertTrue(UISettings.getInstance().isNightMode(app));

        SwitchCompat service = settings.findViewById(R.id.auto_download);
        service.performClick();
        // Without the battery exemption the switch drops back to off, and a request to ignore
        // battery optimizations is started instead.
        assertFalse(service.isChecked());
        assertFalse(UISettings.getInstance().IsEnableService(app));
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(app).getNextStartedActivity().getAction());
        // With the exemption granted on the PowerManager shadow, the next click can turn the
        // service on.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        service.performClick();
        assertTrue(UISettings.getInstance().IsEnableService(app));
        // Both the UI setting and the core's Settings autoDownload flag must follow the switch.
        assertTrue(com.solmevio.launcher.core.utils.Settings.getInstance().autoDownload());
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A cleared listener leaves the switch working.
        service.setOnCheckedChangeListener(null);
        service.performClick();
        // With no listener the click only flips the switch, so the stored auto-download value
        // stays on, as the new screen below confirms.
        assertFalse(service.isChecked());

        SwitchCompat beta = settings.findViewById(R.id.beta);
        beta.performClick();
        // The negative button in the dialog must put the switch back and leave the stored beta
        // value off.
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        assertFalse(beta.isChecked());
        assertFalse(UISettings.getInstance().isBeta(app));

        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((SwitchCompat) again.findViewById(R.id.night_mode)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.auto_download)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.beta)).isChecked());
    }
}
