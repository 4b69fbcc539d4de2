/*
 * Holds one UiModeManager for the whole process in an eagerly made singleton; getUiModeManager
 * returns null until initialize has run.
 */
package com.ralvalor.unitypackage.ui.uimode;

import android.content.Context;

/**
 * Process-wide holder of the UiModeManager. initialize must run before getUiModeManager.
 */
public final class UiModeModule {

    private static final UiModeModule INSTANCE = new UiModeModule();

    public static UiModeModule getInstance() {
        return INSTANCE;
    }

    private UiModeManager uiModeManager;

    private UiModeModule() {
        // Empty
    }

    /**
     * Calling again replaces the manager with a fresh one read from the current configuration.
     */
    public void initialize(final Context context) {
        uiModeManager = new UiModeManager(context.getResources().getConfiguration());
    }

    public UiModeManager getUiModeManager() {
        return uiModeManager;
    }
}
