/*
 * Static helpers shared by the launcher's screens: visibility changes with an optional fade-in,
 * battery-optimization checks that can open system settings, starting or stopping UpdateService to
 * match the saved setting, default settings, a two-button dialog and formatted status strings.
 * Most settings come from the UISettings and Settings singletons. setDefaultSettings writes the
 * values that isDefaultSettings checks, then calls checkService so the service matches them.
 */
package com.solmevio.launcher.ui.view_utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.solmevio.launcher.R;
import com.solmevio.launcher.UI_manager.UISettings;
import com.solmevio.launcher.core.core_interface;
import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.PrintUtil;
import com.solmevio.launcher.core.utils.Settings;
import com.solmevio.launcher.service.UpdateService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class UIUtils {
    public static void changeVisibility(View view, int visibility) {
        changeVisibility(view, visibility, false);
    }

    public static String getTimeOutString(core_interface iface) {
        // Counts the seconds left until timer plus timeout, adding one second before the integer
        // division; for example, timer 10,000, timeout 5,000 and now 12,500 give (5,000 + 10,000 +
        // 1,000 − 12,500) / 1000 = 3. A timeout of 0 yields an empty string.
        if (iface.getTimeOut() != 0) {
            return String.valueOf((iface.getTimeOut() + iface.getTimer() + 1000 - System.currentTimeMillis()) / 1000);
        }
        return "";
    }

    /**
     * Null views are skipped, and a view already in the requested state is left alone, so its
     * animation does not restart. Only showing is animated; fill-after keeps the view on the
     * fade-in's last frame. Exceptions are printed, not thrown.
     */
    public static void changeVisibility(View view, int visibility, Boolean animation) {
        if(view == null)
            return;
        try {
            if (view.getVisibility() == visibility) {
                return;
            }
            if(animation) {
                if (visibility == View.VISIBLE) {
                    Animation fadeIn = AnimationUtils.loadAnimation(view.getContext(), R.anim.window_in);
                    fadeIn.setFillAfter(true);
                    view.setVisibility(View.VISIBLE);
                    view.startAnimation(fadeIn);
                } else {
                    view.setVisibility(visibility);
                }
            }
            else {
                view.setVisibility(visibility);
            }
        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
        }
    }

    public static void setVisibilityIfNotNullOrEmpty(String text, TextView text_view, Boolean delete_on_empty) {
        // Text of one character or fewer counts as empty; delete_on_empty picks GONE, which frees
        // layout space, over INVISIBLE, which keeps it.
        if (text == null || text.isEmpty() || text.length() <= 1) {
            if (delete_on_empty)
                changeVisibility(text_view, View.GONE);
            else
                changeVisibility(text_view, View.INVISIBLE);
        } else {
            text_view.setText(text);
            changeVisibility(text_view, View.VISIBLE);
        }
    }

    /**
     * Same rule for a TextSwitcher, whose setText switches to the new text through its own
     * animations.
     */
    public static void setVisibilityIfNotNullOrEmpty(String text, TextSwitcher text_view, Boolean delete_on_empty) {
        if (text == null || text.isEmpty() || text.length() <= 1) {
            if (delete_on_empty)
                changeVisibility(text_view, View.GONE);
            else
                changeVisibility(text_view, View.INVISIBLE);
        } else {
            text_view.setText(text);
            changeVisibility(text_view, View.VISIBLE);
        }
    }

    public static Boolean checkBatteryPermission(Context context) {
        // Before Android 6.0 there are no battery optimizations to be exempt from, so the check
        // passes; from 6.0 on it passes only if the system already ignores optimizations for this
        // package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName))
                return false;
        }
        return true;
    }

    public static void openBatteryIntent(Context context) {
        Intent intent = new Intent();
        String packageName = context.getPackageName();
        intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // NEW_TASK lets a context that is not an activity start the request.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + packageName));
        context.startActivity(intent);
    }

    public static void checkService(Context context) {
        // Starts or stops UpdateService to match the saved switch; a failure in either call is
        // printed and swallowed.
        if (UISettings.getInstance().IsEnableService(context)) {
            Log.d("Start", "Service");
            try {
                context.startService(new Intent(context, UpdateService.class));
            } catch (Exception e) {
                PrintUtil.printStackTrace(e);
            }
        } else
            try {
                context.stopService(new Intent(context, UpdateService.class));
            } catch (Exception e) {
                PrintUtil.printStackTrace(e);
            }
    }

    public static boolean checkNightMode(Context context) {
        try {
            // Returns true when night mode is off and, when it is on, only from 08:00 to 21:59
            // local time; at 22:30 the hour is 22, which gives false. A failure while reading
            // settings also gives true.
            if (UISettings.getInstance().isNightMode(context)) {
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(System.currentTimeMillis());
                int hours = calendar.get(Calendar.HOUR_OF_DAY);
                if (hours >= 8 && hours <= 21)
                    return true;
                return false;
            }
        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
        }
        return true;
    }

    public static boolean isMyServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The first UpdateService entry decides the answer: if it is bound but not started, the
        // method returns false.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (UpdateService.class.getName().equals(service.service.getClassName())) {
                if (service.started) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Returns false after opening the exemption request, so callers treat the permission as
     * missing until they check again.
     */
    public static Boolean checkBatteryAndOpen(Activity activity) {
        if (!checkBatteryPermission(activity)) {
            openBatteryIntent(activity);
            return false;
        }
        return true;
    }

    public static void setDefaultSettings(Context context) {
        UISettings.getInstance().saveElapsedTime(UIConstants.HOUR4, context);
        UISettings.getInstance().setAutoOpen(context, false);
        Settings.getInstance().setAutoDownload(true);
        UISettings.getInstance().setNightMode(context, true);
        UISettings.getInstance().setServiceEnabled(true, context);
        checkService(context);
    }

    public static boolean isDefaultSettings(Context context) {
        if (Settings.getInstance().autoDownload()
                && UISettings.getInstance().isNightMode(context)
                && UISettings.getInstance().IsEnableService(context)
                && !UISettings.getInstance().getAutoOpen(context)
                && UISettings.getInstance().getElapsedTime(context) == UIConstants.HOUR4) {
            return true;
        }
        return false;
    }

    /**
     * Builds a dialog from R.layout.dialog, with first on the positive button and second on the
     * negative. The dismiss listener calls onDismiss every time the dialog closes, so onDismiss
     * also follows onAccept when the positive button is pressed.
     */
    public static Dialog startDialog(@StringRes int msg, @StringRes int first, @StringRes int second,
                                     Activity context, onDialogListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.black_button);
        // Back presses and outside taps cannot close it; only the buttons or the returned Dialog
        // can.
        dialog.setCancelable(false);
        View design = dialog.getLayoutInflater().inflate(R.layout.dialog, null);
        TextView negative = design.findViewById(R.id.negative);
        negative.setText(second);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDismiss();
                dialog.dismiss();
            }
        });

        TextView positive = design.findViewById(R.id.positive);
        positive.setText(first);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAccept();
                dialog.dismiss();
            }
        });

        TextView message = design.findViewById(R.id.message);
        message.setText(msg);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                listener.onDismiss();
            }
        });
        dialog.setContentView(design);
        dialog.show();
        return dialog;
    }

    public static Boolean isInPermissionCheck(state state) {
        // Every state other than these three falls through to false.
        switch (state) {
            case START:
            case ERROR_PERMISSION_REQURE:
            case PERMISSION_CHECK:
                return true;
        }
        return false;
    }

    public static String getLastUpdateString(Context context) {
        // A stored 0 means no update yet and yields null; any other value is formatted as
        // day.month.year inside R.string.updated.
        Long last_update = Settings.getInstance().getLastUpdate();
        if (last_update == 0)
            return null;
        else
            return context.getString(R.string.updated, new SimpleDateFormat("dd.MM.yyyy").format(new Date(last_update)));
    }

    public static void deleteApp(Context context) {
        // Opens the system uninstall prompt for the package named in the URI; NEW_TASK allows any
        // context, and a failure to start it is printed.
        try {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:com.ovip.icebergmaster"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            PrintUtil.printStackTrace(e);
        }
    }

}
