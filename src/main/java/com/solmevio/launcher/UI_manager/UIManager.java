package com.solmevio.launcher.UI_manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the screens that are open now; UpdateService stops the core when there are none.
 */
public class UIManager {
    private static final UIManager instance = new UIManager();
    // Read from the service's executor thread, changed on the UI thread.
    private final List<UIManagerActivity> activities = new CopyOnWriteArrayList<>();

    public static UIManager getInstance() {
        return instance;
    }

    /**
     * This is the live list itself; each screen adds itself in onCreate and removes itself in
     * onDestroy.
     */
    public List<UIManagerActivity> getActivities() {
        return activities;
    }
}
