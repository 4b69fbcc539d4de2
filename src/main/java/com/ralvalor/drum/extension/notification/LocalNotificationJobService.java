/*
 * Job service that delivers a delayed local notification. schedule registers a one-off job whose
 * extras hold a LocalNotification bundle and whose minimum latency is the requested delay. When
 * the job runs, it rebuilds the notification and broadcasts it to
 * LocalNotificationDisplayReceiver. All the work finishes synchronously inside onStartJob.
 */
package com.ralvalor.drum.extension.notification;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class LocalNotificationJobService extends JobService {

    public static void schedule(
            final Context context,
            final JobScheduler jobScheduler,
            final PersistableBundle localNotificationBundle,
            final int jobId,
            final long delayInMillis
    ) {
        final ComponentName serviceComponent = new ComponentName(
                context,
                LocalNotificationJobService.class
        );
        // The job id comes from the caller; scheduling with an id that is already pending replaces
        // that job instead of adding a second one.
        final JobInfo.Builder builder = new JobInfo.Builder(
                jobId,
                serviceComponent
        );
        // Minimum latency sets only the earliest start time; the system may run the job later.
        final JobInfo jobInfo = builder
                .setExtras(localNotificationBundle)
                .setMinimumLatency(delayInMillis)
                .build();
        jobScheduler.schedule(jobInfo);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Runs on the main thread. The work is a bundle read and a broadcast, so nothing is left
        // running when false is returned.
        executeJob(params);
        return false; // Answers the question: "Is there still work going on?"
    }

    private void executeJob(final JobParameters params) {
        final LocalNotification localNotification =
                LocalNotification.fromBundle(params.getExtras());

        // The application context is used for the broadcast, and its intent is built with the same
        // context.
        final Context appContext = getApplicationContext();
        appContext.sendBroadcast(
                LocalNotificationDisplayReceiver.createIntent(
                        appContext,
                        localNotification.getNotificationId(),
                        localNotification.getTitle(),
                        localNotification.getMessage(),
                        localNotification.getSongPath()
                )
        );
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        return false; // Answers the question: "Should this job be retried?"
    }

}
