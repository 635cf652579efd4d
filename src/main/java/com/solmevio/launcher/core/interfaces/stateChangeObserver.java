/*
 * Listener that receives the new state together with extra string arguments.
 */
package com.solmevio.launcher.core.interfaces;

import com.solmevio.launcher.core.state;

public interface stateChangeObserver {
    void onStateChange(state s, String[] args);
}
