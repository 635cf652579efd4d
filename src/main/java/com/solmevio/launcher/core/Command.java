package com.solmevio.launcher.core;

/*
Commands pass to main queue
 */
public enum Command {
    /**
     * Passed to core_interface.pinCommand, which acts only when StateConfirmation accepts it for
     * the current state.
     */
    DOWNLOAD,
    CHECK,
    SELECT_BRANCH,
    UPDATE,
    START,
    RESTART_DOWNLOAD,
    RESET
}
