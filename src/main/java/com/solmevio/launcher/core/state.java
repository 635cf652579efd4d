/*
 * Lists the phases the launcher's state machine can be in; core_interface holds the current one
 * and Queue_commander moves it between them.
 */
package com.solmevio.launcher.core;

/*
State is used as a flag of current phase of work
 */
public enum state {
    DOWNLOAD_IN_PROGRESS,
    PERMISSION_CHECK,
    ERROR_PERMISSION_REQURE,
    UPDATE_EXIST,
    DOWNLOAD_FAILED,
    DOWNLOAD_CONTINUE,
    SETUP_IN_PROGRESS,
    SETUP_FAILED,
    UPDATE_DISMISS,
    UPDATE_READY_TO_INSTALL,
    UPDATE_READY_TO_DOWNLOAD,
    REQUEST_IN_PROGRESS,
    REQUEST_BRANCH,
    WAIT,
    START,
    REQUEST_SOURCE,
    DOWNLOAD_UPDATE,
    UPDATE_PREPARE_INSTALL,
    READY_TO_OPEN,
    ERROR_CONNECTION,
    UNSELECTED_BRANCH,
    SELECT_BRANCH,
    READY_TO_LAUNCH,
    DOWNLOAD_ABORT,
    DOWNLOAD_REJECTED,
    REJECTED_BY_USER,
    DOWNLOAD_COMPLETE;
    /**
     * Matches the exact constant name; an unknown, differently cased or null value yields WAIT.
     * For example, "START" gives START and "start" gives WAIT.
     */
    public static state fromString(String value) {
        for (state val : state.values()) {
            if (val.toString().equals(value)) {
                return val;
            }
        }
        return WAIT;
    }
}
