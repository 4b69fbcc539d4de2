/*
 * Application entry point that sets up the UI-mode module and the DrumGraph singleton at process
 * start. It also forwards configuration changes to the UI-mode manager.
 */
package com.ralvalor.drum.extension;

import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import com.ralvalor.unitypackage.ui.uimode.UiModeModule;

public class DrumApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        UiModeModule.getInstance().initialize(this);
        // Runs at process start, before any receiver or job service reads the notification
        // managers from DrumGraph.
        DrumGraph.initialize(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UiModeModule.getInstance().getUiModeManager().onConfigurationChanged(newConfig);
    }
}
