package com.ralvalor.unitypackage.ui.uimode;

import android.content.Context;

import com.ralvalor.drum.extension.precondition.Precondition;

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

    public void initialize(final Context context) {
        Precondition.checkNotNull(context);

        uiModeManager = new UiModeManager(context.getResources().getConfiguration());
    }

    public UiModeManager getUiModeManager() {
        return uiModeManager;
    }
}
