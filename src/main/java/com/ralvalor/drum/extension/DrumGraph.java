/*
 * Process-wide holder that builds one NotificationModule from the application context. It exposes
 * that module's local and display notification managers through static getters. initialize must
 * run before either getter, because the getters use the static instance without checking it.
 */
package com.ralvalor.drum.extension;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ralvalor.drum.extension.notification.DisplayNotificationManager;
import com.ralvalor.drum.extension.notification.LocalNotificationManager;
import com.ralvalor.drum.extension.notification.NotificationModule;
import com.ralvalor.drum.extension.precondition.Precondition;

public class DrumGraph {

    @SuppressLint("StaticFieldLeak")
    private static DrumGraph instance;

    public static void initialize(final Context context) {
        // Repeated calls are ignored, so the module built on the first call is kept for the life
        // of the process.
        if (instance != null) {
            // Already initialized
            return;
        }

        // Only the application context is stored, so the static field does not hold on to an
        // activity.
        final Context applicationContext = context.getApplicationContext();
        instance = new DrumGraph(applicationContext);
    }

    public static LocalNotificationManager getLocalNotificationManager() {
        // Throws NullPointerException if initialize has not been called yet.
        return instance.getLocalNotificationManagerInternal();
    }

    public static DisplayNotificationManager getDisplayNotificationManager() {
        return instance.getDisplayNotificationManagerInternal();
    }

    private final NotificationModule notificationModule;

    private DrumGraph(final Context context) {
        Precondition.checkNotNull(context);

        notificationModule = new NotificationModule(context);
    }

    private LocalNotificationManager getLocalNotificationManagerInternal() {
        return notificationModule.getLocalNotificationManager();
    }

    private DisplayNotificationManager getDisplayNotificationManagerInternal() {
        return notificationModule.getDisplayNotificationManager();
    }

}
