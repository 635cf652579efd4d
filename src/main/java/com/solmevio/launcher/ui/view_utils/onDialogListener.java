/*
 * Callbacks for startDialog: onAccept is required, and onDismiss does nothing unless overridden.
 */
package com.solmevio.launcher.ui.view_utils;

public interface onDialogListener {
    default void onDismiss() {
    }
    void onAccept();
}
