package com.solmevio.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solmevio.launcher.core.state;
import com.solmevio.launcher.ui.ActivityMain;
import com.solmevio.launcher.ui.InstallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test (surefire's patterns skip this name): runs the real ActivityMain under
 * Robolectric against the update server that -Dlauncher.api names, as a device and its user would,
 * and prints each screen as it changes.
 *
 *   mvn -B -q test -Dtest=StartApp -Dlauncher.api=http://127.0.0.1:8080/ [-Dlauncher.installed=CODE] [-Dlauncher.tap=true]
 *
 * launcher.installed installs the target app at that version code; launcher.tap taps the first
 * button whenever it is offered enabled. It stops at READY_TO_OPEN, when the system installer or
 * the target app is started, or after launcher.seconds (120).
 */
public class StartApp extends AppHarness {

    /**
     * Returns "" for a hidden button, " [text]" when its text is drawn in white and " (text)"
     * otherwise; the colour, not isEnabled, marks it as offered.
     */
    private static String button(ActivityMain screen, int id) {
        Button button = screen.findViewById(id);
        if (button.getVisibility() != View.VISIBLE) {
            return "";
        }
        boolean enabled = button.getCurrentTextColor() == screen.getColor(R.color.white);
        return enabled ? " [" + button.getText() + "]" : " (" + button.getText() + ")";
    }

    @Test
    public void run() throws Exception {
        if (System.getProperty("launcher.installed") != null) {
            installTarget(Long.getLong("launcher.installed"));
        }
        boolean tap = Boolean.getBoolean("launcher.tap");
        // The default limit of 120 s is 120_000_000_000 ns.
        long end = System.nanoTime() + Long.getLong("launcher.seconds", 120) * 1_000_000_000L;
        ActivityMain screen = startMain();
        Button first = screen.findViewById(R.id.open);
        String shown = "";
        Dialog dialog = null;
        while (System.nanoTime() < end) {
            // Runs the main looper's queued work on every pass, so the views reflect the core's
            // state.
            shadowOf(Looper.getMainLooper()).idle();
            String now = core.getStatus() + " | " + text(screen.findViewById(R.id.status)) + " | "
                    + text(screen.findViewById(R.id.status2)) + " |" + button(screen, R.id.open) + button(screen, R.id.delete);
            // Prints only on a change, so polling every 50 ms doesn't repeat lines.
            if (!now.equals(shown)) {
                System.out.println(now);
                shown = now;
            }
            // A dialog is new when it differs by identity from the last one seen, so its message
            // is printed once.
            if (ShadowDialog.getLatestDialog() != dialog) {
                dialog = ShadowDialog.getLatestDialog();
                System.out.println("dialog: " + ((TextView) dialog.findViewById(R.id.message)).getText());
            }
            Intent started = shadowOf(app).getNextStartedActivity();
            // InstallActivity is built so that it starts the system installer, and the run ends
            // once that intent is printed.
            if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(InstallActivity.class.getName())) {
                InstallActivity install = Robolectric.buildActivity(InstallActivity.class, started).setup().get();
                Intent installer = shadowOf(install).getNextStartedActivityForResult().intent;
                System.out.println("system installer: " + installer + " " + installer.getData());
                return;
            } else if (started != null) {
                System.out.println("started: " + started);
                // Every other start is printed, and one for the target app's package ends the run.
                if (started.getComponent() != null && TARGET.equals(started.getComponent().getPackageName())) {
                    return;
                }
            }
            // Taps only a first button drawn as offered; otherwise it stops at READY_TO_OPEN with
            // Open shown.
            if (tap && button(screen, R.id.open).startsWith(" [")) {
                System.out.println("tap: " + first.getText());
                first.performClick();
            } else if (core.getStatus() == state.READY_TO_OPEN && shows(first, screen.getString(R.string.open))) {
                return;
            }
            Thread.sleep(50);
        }
        System.out.println("time limit");
    }
}
