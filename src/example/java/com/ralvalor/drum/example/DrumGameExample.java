/*
 * Drives the library end to end under Robolectric as the game would, printing each result. It
 * schedules a one-minute reminder, starts that job by hand and reads back the posted notification.
 * Then, with the game activity up, it builds an audio engine, decodes the drum asset and plays it
 * through the sampler. It also records and encodes a half-second take and plays a music file
 * before destroying the engine.
 */
package com.ralvalor.drum.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.os.Looper;

import com.ralvalor.drum.extension.DrumGraph;
import com.ralvalor.drum.extension.notification.LocalNotificationJobService;
import com.ralvalor.sdk.audioengine.musicgaming.AudioEngine;
import com.ralvalor.sdk.audioengine.musicgaming.AudioEngineConfig;
import com.ralvalor.sdk.audioengine.musicgaming.AudioRecorderUnit;
import com.ralvalor.sdk.audioengine.musicgaming.AudioRecorderResultCode;
import com.ralvalor.sdk.audioengine.musicgaming.Extraction;
import com.ralvalor.sdk.audioengine.musicgaming.MultiPlayerConfig;
import com.ralvalor.sdk.audioengine.musicgaming.MultiPlayerUnit;
import com.ralvalor.sdk.audioengine.musicgaming.RecorderState;
import com.ralvalor.sdk.audioengine.musicgaming.SamplerConfig;
import com.ralvalor.sdk.audioengine.musicgaming.SamplerUnit;
import com.ralvalor.sdk.audioengine.musicgaming.SamplingSynthConfig;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * Plays the Unity game's part, with Robolectric as the Android host: the app boots from the
 * manifest, then the game calls the library as its scripts do and this prints what comes back.
 * Run it with: mvn -q test -Dtest=DrumGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class DrumGameExample {

    @Test
    public void play() throws Exception {
        // Robolectric's application for this run; its job scheduler and notification manager are
        // shadowed, so what the library schedules and posts can be read back below.
        Application application = RuntimeEnvironment.getApplication();

        // A reminder in one minute; the system runs its job when the time comes.
        DrumGraph.getLocalNotificationManager().scheduleNotification("daily-reminder",
                "Time to drum".toCharArray(), "Your kit misses you".toCharArray(), 60_000L, null);
        // Taking the first pending job works because nothing else has been scheduled in a fresh
        // Robolectric run.
        JobInfo job = application.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        System.out.println("Scheduled job " + job.getId() + " to run in " + job.getMinLatencyMillis() + " ms");
        // Instead of waiting the minute, the job service is made and started by hand with the
        // job's id and extras; the other JobParameters arguments are null or false.
        Robolectric.buildService(LocalNotificationJobService.class).create().get().onStartJob(new JobParameters(
                null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        // Runs the work now due on the main looper before the notification is read, as the tests
        // also do after onStartJob.
        idleFor(0);
        Notification notification = shadowOf(application.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        System.out.println("Posted on channel " + notification.getChannelId() + ": "
                + notification.extras.getString(Notification.EXTRA_TITLE) + " / "
                + notification.extras.getString(Notification.EXTRA_TEXT) + ", a click opens "
                + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getShortClassName());

        // The game's activity is on screen when it makes the audio engine.
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // One output channel, shared mode and a recorder; a sampler holding one sample of mono
        // files, a synth with one track and up to four notes at once, and one music player.
        AudioEngine audioEngine = new AudioEngine(game, new AudioEngineConfig(1, AudioEngine.AUDIO_MODE_SHARED, true),
                new SamplerConfig(1, 1), new SamplingSynthConfig(1, 4), new MultiPlayerConfig(1));

        Extraction.Request request = Extraction.createRequestForSamplerFiles();
        request.addAssetPath("drum.opus");
        Extraction.Job extraction = Extraction.extract(game, request);
        // Polls the job: each pass gives the background decoding time, then runs what it has
        // posted to the main looper.
        while (extraction.getStatus() == Extraction.Status.InProgress) {
            Thread.sleep(10);
            idleFor(0);
        }
        System.out.println("Extraction of drum.opus: " + extraction.getStatus());

        SamplerUnit sampler = audioEngine.getSamplerUnit();
        SamplerUnit.SamplePathHolder samples = new SamplerUnit.SamplePathHolder();
        samples.addAssetPath("drum.opus");
        // Loads the same asset path whose decoding was awaited above.
        sampler.load(samples);
        sampler.setListener(new SamplerUnit.Listener() {
            @Override
            public void onSampleStarted(int sampleId) {
                System.out.println("Sample " + sampleId + " started");
            }

            @Override
            public void onSampleStopped(int sampleId) {
                System.out.println("Sample " + sampleId + " stopped");
            }
        });
        // Duration in seconds; the tests measure 0.3 s for this file.
        System.out.println("Sample 0 lasts " + sampler.getDuration(0) + " s");
        sampler.playSample(0);
        sampler.stopSample(0);

        AudioRecorderUnit recorder = audioEngine.getAudioRecorderUnit();
        recorder.setListener(new AudioRecorderUnit.Listener() {
            @Override
            public void onRecorderStateChanged(RecorderState newRecorderState) {
                System.out.println("Recorder: " + newRecorderState);
            }

            @Override
            public void onRecorderEncodingFinished(String encodedFilePath) {
                System.out.println("Encoded " + new File(encodedFilePath).length() + " bytes of AAC");
            }

            @Override
            public void onRecorderError(AudioRecorderResultCode audioRecorderResultCode) {
                System.out.println("Recorder error: " + audioRecorderResultCode);
            }
        });
        // The recorder exists because the engine config enabled it; starting, waiting half a
        // second and stopping leaves a pending record to encode.
        recorder.startRecord();
        Thread.sleep(500);
        recorder.stopRecord();
        System.out.println("Recorded " + recorder.getRecordingTimeInSeconds() + " s");
        // Encodes the pending record to AAC in the background; the listener then prints the file
        // size.
        recorder.encodePendingRecord(new File(game.getFilesDir(), "takes/take-1.aac").getPath());
        // Encoding ends with the recorder back in Idle, so this waits for that state.
        while (recorder.getRecorderState() != RecorderState.Idle) {
            Thread.sleep(10);
        }

        MultiPlayerUnit players = audioEngine.getMultiPlayerUnit();
        // Player 0 is the only one the config made; the relative path is resolved against the
        // working directory.
        players.loadMusic(0, new File("src/test/assets/music-long.wav").getAbsolutePath());
        players.playMusic(0);
        // Advances the main looper's clock one second, running what falls due, before duration,
        // state and position are read.
        idleFor(1000);
        System.out.println("Music lasts " + players.getDuration(0) + " s, playing: " + players.isPlaying(0)
                + ", at " + players.getPosition(0) + " s");

        audioEngine.destroy();
    }

    /**
     * Moves Robolectric's main looper clock forward by millis and runs every task due by then;
     * zero runs only what is already due.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
