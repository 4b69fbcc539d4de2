/*
 * Lazily creates and caches the two notification managers from the application context. It chooses
 * the JobScheduler-backed scheduler on API 21 and later and a no-op one below. Each getter builds
 * its manager on the first call and returns that same instance afterwards.
 */
package com.ralvalor.drum.extension.notification;

import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

import com.ralvalor.drum.extension.precondition.Precondition;

public class NotificationModule {

    private final Context context;

    @Nullable private LocalNotificationManager localNotificationManager;
    @Nullable private DisplayNotificationManager displayNotificationManager;

    public NotificationModule(final Context context) {
        Precondition.checkNotNull(context);

        // Only the application context is kept, so the module can outlive whatever component
        // created it.
        this.context = context.getApplicationContext();
    }

    public LocalNotificationManager getLocalNotificationManager() {
        if (localNotificationManager == null) {
            localNotificationManager = createLocalNotificationManager();
        }
        return localNotificationManager;
    }

    public DisplayNotificationManager getDisplayNotificationManager() {
        if (displayNotificationManager == null) {
            displayNotificationManager = createDisplayNotificationManager();
        }
        return displayNotificationManager;
    }

    private LocalNotificationManager createLocalNotificationManager() {
        // JobScheduler is available from API 21; older devices get a manager that does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final JobScheduler jobScheduler = (JobScheduler) context
                    .getSystemService(Context.JOB_SCHEDULER_SERVICE);
            return new LocalNotificationManager21Impl(context, jobScheduler);
        }
        return new LocalNotificationManagerImpl();
    }

    private DisplayNotificationManager createDisplayNotificationManager() {
        // The system service is fetched when the display manager is first built and then kept by
        // it.
        final NotificationManager notificationManager = getNotificationManager();
        return new DisplayNotificationManagerImpl(context, notificationManager);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

}
