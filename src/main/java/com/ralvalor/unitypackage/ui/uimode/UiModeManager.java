package com.ralvalor.unitypackage.ui.uimode;

import android.content.res.Configuration;

/**
 * Keeps the current night mode: the one of the configuration it starts from, then the one of each
 * configuration change.
 */
public class UiModeManager {

    private int nightMode;

    UiModeManager(final Configuration configuration) {
        onConfigurationChanged(configuration);
    }

    public void onConfigurationChanged(final Configuration newConfig) {
        nightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    /**
     * One of Configuration.UI_MODE_NIGHT_UNDEFINED, UI_MODE_NIGHT_NO and UI_MODE_NIGHT_YES.
     */
    public int getNightMode() {
        return nightMode;
    }
}
