/*
 * JobScheduler-backed scheduler for API 21 and later. Each request becomes a LocalNotification
 * bundle handed to LocalNotificationJobService. Cancelling removes every pending job that targets
 * that service.
 */
package com.ralvalor.drum.extension.notification;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralvalor.drum.extension.precondition.Precondition;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class LocalNotificationManager21Impl implements LocalNotificationManager {
    private final Context context;
    private final JobScheduler jobScheduler;

    LocalNotificationManager21Impl(final Context context, final JobScheduler jobScheduler) {
        Precondition.checkNotNull(context);
        Precondition.checkNotNull(jobScheduler);

        this.context = context;
        this.jobScheduler = jobScheduler;
    }

    @Override
    public void scheduleNotification(
            final String notificationId,
            final char[] notificationTitle,
            final char[] notificationMessage,
            final long timeInMilliseconds,
            @Nullable final String songPath
    ) {
        Precondition.checkNotNull(notificationId);
        Precondition.checkNotNull(notificationTitle);
        Precondition.checkNotNull(notificationMessage);

        // The character arrays are copied into new strings, so changes the caller makes to them
        // afterwards do not reach the scheduled notification.
        final LocalNotification localNotification = new LocalNotification(
                notificationId,
                String.copyValueOf(notificationTitle),
                String.copyValueOf(notificationMessage),
                songPath
        );
        final PersistableBundle persistableBundle = LocalNotification.toBundle(localNotification);
        // The job id is the notification id's hashCode, so rescheduling the same id replaces the
        // pending job. Different ids with equal hash codes also collide: "Aa" and "BB" both hash
        // to 2112, and the later one replaces the earlier.
        LocalNotificationJobService.schedule(
                context,
                jobScheduler,
                persistableBundle,
                notificationId.hashCode(),
                timeInMilliseconds
        );
    }

    @Override
    public void cancelAllNotifications() {
        // Cancels only the notification jobs, so the app's other jobs stay scheduled.
        for (final JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            // Matches on the target component's class name rather than on job ids, which are hash
            // values of arbitrary notification ids.
            if (LocalNotificationJobService.class.getName().equals(jobInfo.getService().getClassName())) {
                jobScheduler.cancel(jobInfo.getId());
            }
        }
    }

}
