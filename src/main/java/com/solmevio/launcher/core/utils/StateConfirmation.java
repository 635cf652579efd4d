/*
 * Gatekeeper of the launcher state machine: confirmCommand says whether a command is allowed in a
 * state, and processCommand moves core to the state that the command starts. processCommand does
 * no check of its own.
 */
package com.solmevio.launcher.core.utils;

import com.solmevio.launcher.core.Command;
import com.solmevio.launcher.core.core_interface;
import com.solmevio.launcher.core.state;

public class StateConfirmation {
    // допустима ли команда в текущем состоянии
    public static Boolean confirmCommand(state state, Command command) {
        // Each listed state admits exactly one command, and any other state, such as
        // DOWNLOAD_IN_PROGRESS, rejects every command. Example: DOWNLOAD_FAILED with RESET gives
        // true, while DOWNLOAD_FAILED with START gives false.
        switch (state) {
            case DOWNLOAD_REJECTED:
            case DOWNLOAD_FAILED:
                return command == Command.RESET;
            case START:
                return command == Command.START;
            case DOWNLOAD_COMPLETE:
                return command == Command.UPDATE;
            case WAIT:
                return command == Command.CHECK;
            case SELECT_BRANCH:
                return command == Command.SELECT_BRANCH;
            case UPDATE_READY_TO_DOWNLOAD:
                return command == Command.DOWNLOAD;
            case SETUP_IN_PROGRESS:
                return command == Command.RESET;
            case REJECTED_BY_USER:
                return command == Command.RESET;
        }
        return false;
    }

    public static void processCommand(core_interface core, Command command) {
        // CHECK and SELECT_BRANCH both lead to REQUEST_IN_PROGRESS. confirmCommand returns true
        // for RESTART_DOWNLOAD in no state.
        switch (command) {
            case CHECK:
                core.setState(state.REQUEST_IN_PROGRESS);
                break;
            case RESET:
                // RESET returns to WAIT, where only CHECK is accepted next.
                core.setState(state.WAIT);
                break;
            case START:
                core.setState(state.START);
                break;
            case DOWNLOAD:
                core.setState(state.DOWNLOAD_IN_PROGRESS);
                break;
            case RESTART_DOWNLOAD:
                core.setState(state.DOWNLOAD_CONTINUE);
                break;
            case SELECT_BRANCH:
                core.setState(state.REQUEST_IN_PROGRESS);
                break;
            case UPDATE:
                core.setState(state.SETUP_IN_PROGRESS);
                break;
        }
    }
}
