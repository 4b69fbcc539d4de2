/*
 * Checks the drum app's notification path under Robolectric. The manifest's application must build
 * its graph and UI mode holder, and configuration changes must reach the night mode. Scheduling
 * must keep one job per notification id, and running that job must post a notification with its
 * channel, texts, icon and click intent. An intent without texts must be refused, cancelling must
 * drop only notification jobs, and titles must lose emoji below Nougat; jobs are run by calling
 * the service directly.
 */
package com.ralvalor.drum.extension.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;

import com.ralvalor.drum.extension.DrumApplication;
import com.ralvalor.drum.extension.DrumGraph;
import com.ralvalor.drum.extension.R;
import com.ralvalor.unitypackage.ui.uimode.UiModeModule;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * Set afresh in setUp for each test from the Robolectric application.
     */
    private Application application;
    private JobScheduler jobScheduler;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        jobScheduler = application.getSystemService(JobScheduler.class);
        notificationManager = application.getSystemService(NotificationManager.class);
        // DrumGraph keeps the first application it is given; each test has an application of its own.
        ReflectionHelpers.setStaticField(DrumGraph.class, "instance", null);
        // Builds the graph again against this test's application; the reset above must come first.
        application.onCreate();
    }

    @Test
    public void appStartsFromTheManifestAndBuildsItsGraph() {
        assertTrue(application instanceof DrumApplication);
        assertNotNull(DrumGraph.getLocalNotificationManager());
        assertNotNull(DrumGraph.getDisplayNotificationManager());
        assertNotNull(UiModeModule.getInstance().getUiModeManager());
    }

    @Test
    public void configurationChangeReachesUiModeManager() {
        Configuration configuration = new Configuration(application.getResources().getConfiguration());
        // Keeps the normal type bits and sets the night bits, so the manager has to mask out the
        // night part alone.
        configuration.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
        application.onConfigurationChanged(configuration);
        assertEquals(Configuration.UI_MODE_NIGHT_YES, UiModeModule.getInstance().getUiModeManager().getNightMode());

        configuration.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_NO;
        application.onConfigurationChanged(configuration);
        assertEquals(Configuration.UI_MODE_NIGHT_NO, UiModeModule.getInstance().getUiModeManager().getNightMode());
    }

    @Test
    public void scheduleLeavesOnePendingJobPerId() {
        schedule("daily", "Time to drum", 60_000L);
        schedule("daily", "Time to drum again", 90_000L);

        List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();
        assertEquals(1, pendingJobs.size());
        JobInfo job = pendingJobs.get(0);
        // The job id is the hash of the notification id, so the second schedule replaces the
        // first: the 90000 ms latency and the second title remain.
        assertEquals("daily".hashCode(), job.getId());
        assertEquals(90_000L, job.getMinLatencyMillis());
        assertEquals(LocalNotificationJobService.class.getName(), job.getService().getClassName());
        assertEquals("Time to drum again", LocalNotification.fromBundle(job.getExtras()).getTitle());
    }

    @Test
    public void runningTheJobPostsTheNotification() {
        schedule("daily", "Time to drum", 60_000L);

        Notification notification = runPendingJob();

        assertEquals("drums-notification", notification.getChannelId());
        assertEquals("Drums", notificationManager.getNotificationChannel("drums-notification").getName());
        assertEquals("Time to drum", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your kit misses you", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Your kit misses you", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.ic_audiotrack, notification.getSmallIcon().getResId());
        // Auto-cancel: a click removes the notification.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent clickIntent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), clickIntent.getComponent().getClassName());
        // The click intent carries the notification id back to the game's activity.
        assertEquals("daily", clickIntent.getStringExtra(DisplayNotificationManager.EVENT_NOTIFICATION_ID));
    }

    @Test
    public void displayWithoutTitleOrMessageIsRefused() {
        // Only IllegalStateException is caught, so the AssertionError from fail is not swallowed.
        try {
            // An empty intent carries neither title nor message.
            new LocalNotificationDisplayReceiver().onReceive(application, new Intent());
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
        }
    }

    @Test
    public void cancelAllDropsEveryNotificationJobOnly() {
        schedule("daily", "Time to drum", 60_000L);
        schedule("weekly", "A new song", 120_000L);
        // A job of another service, id 7, which cancelling must leave in place.
        JobInfo gameJob = new JobInfo.Builder(7, new ComponentName(application, "com.unity3d.player.SyncJobService"))
                .setMinimumLatency(60_000L).build();
        jobScheduler.schedule(gameJob);

        DrumGraph.getLocalNotificationManager().cancelAllNotifications();

        // Only id 7 is left; both notification jobs are gone.
        assertEquals(List.of(7), jobScheduler.getAllPendingJobs().stream().map(JobInfo::getId).toList());
    }

    @Test
    public void emojiAreStrippedBelowNougatOnly() {
        // The title ends in an emoji written as a surrogate pair.
        schedule("daily", "Drums \uD83C\uDFB5", 60_000L);
        assertEquals("Drums \uD83C\uDFB5", runPendingJob().extras.getString(Notification.EXTRA_TITLE));

        int sdk = Build.VERSION.SDK_INT;
        // Pretends the device runs M, API 23, one level below Nougat.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            // The job is still pending because the scheduler never ran it, so it runs again; the
            // pair is cut and the trailing space kept.
            assertEquals("Drums ", runPendingJob().extras.getString(Notification.EXTRA_TITLE));
        } finally {
            // Restores the real level so later tests in the run are not affected.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * Every test notification has the same message and a null last argument.
     */
    private void schedule(String id, String title, long delay) {
        DrumGraph.getLocalNotificationManager()
                .scheduleNotification(id, title.toCharArray(), "Your kit misses you".toCharArray(), delay, null);
    }

    private Notification runPendingJob() {
        JobInfo job = jobScheduler.getAllPendingJobs().get(0);
        // Built by hand with only the job's id and extras; the other arguments stay null, zero or
        // false.
        JobParameters parameters = new JobParameters(null, null, job.getId(), job.getExtras(), null,
                null, 0, false, false, false, null, null, null);
        LocalNotificationJobService service = Robolectric.buildService(LocalNotificationJobService.class).create().get();
        // False tells the system the job's work is done and needs no later jobFinished call.
        assertFalse(service.onStartJob(parameters));
        // Runs anything posted to the main looper so the notification is posted before it is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
        // Exactly one: when a test runs the job twice, the second post must replace the first
        // rather than add to it.
        assertEquals(1, notifications.size());
        return notifications.get(0);
    }
}
