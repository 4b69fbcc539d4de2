/*
 * Drives the engine's two music players under Robolectric, where idleFor advances the main-looper
 * clock, so positions and queued listener callbacks move only when a test calls it. setUp makes a
 * visible activity and the engine, records each listener callback as text in events, and loads the
 * 0.5 s and 1.5 s WAV files. Those loads fill the first four entries of events, which is why tests
 * compare events.subList(4, ...). Each test then plays, pauses, seeks, stops or hides the app and
 * checks positions in seconds, and tearDown destroys the engine.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiPlayerJobsTest {

    /**
     * Absolute paths keep the files found whatever the working directory of the test run.
     */
    private static final String SHORT_MUSIC = new File("src/test/assets/music-short.wav").getAbsolutePath();
    private static final String LONG_MUSIC = new File("src/test/assets/music-long.wav").getAbsolutePath();

    private final List<String> events = new ArrayList<>();
    private ActivityController<Activity> activity;
    private AudioEngine audioEngine;
    private MultiPlayerUnit players;

    @Before
    public void setUp() {
        // The game's activity is visible when it makes the engine.
        activity = Robolectric.buildActivity(Activity.class).setup();
        audioEngine = new AudioEngine(RuntimeEnvironment.getApplication(),
                new AudioEngineConfig(2, AudioEngine.AUDIO_MODE_SHARED, false), null, null, new MultiPlayerConfig(2));
        players = audioEngine.getMultiPlayerUnit();
        players.setListener(new MultiPlayerUnit.Listener() {
            @Override
            public void onLoadingStateChanged(int playerId, boolean isLoading) {
                events.add(playerId + (isLoading ? " loading" : " loaded"));
            }

            @Override
            public void onPlayingStateChanged(int playerId, boolean isPlaying) {
                events.add(playerId + (isPlaying ? " playing" : " paused"));
            }

            @Override
            public void onEndOfFileReached(int playerId) {
                events.add(playerId + " end");
            }
        });
        players.loadMusic(0, SHORT_MUSIC);
        players.loadMusic(1, LONG_MUSIC);
        // An idle of zero still runs the posted loading callbacks, so all four load entries are in
        // events before any test starts.
        idleFor(0);
    }

    @After
    public void tearDown() {
        audioEngine.destroy();
    }

    @Test
    public void playersPlayPauseSeekAndStopByTheClock() {
        assertEquals(List.of("0 loading", "0 loaded", "1 loading", "1 loaded"), events);
        assertEquals(0.5, players.getDuration(0), 1e-6);
        assertEquals(1.5, players.getDuration(1), 1e-6);

        players.playMusic(1);
        // 400 ms at speed 1 moves player 1 to 0.4 s, and player 0 was never started.
        idleFor(400);
        assertTrue(players.isPlaying(1));
        assertFalse(players.isPlaying(0));
        assertEquals(0.4, players.getPosition(1), 1e-6);

        players.pauseMusic(1);
        idleFor(400);
        assertFalse(players.isPlaying(1));
        assertEquals(0.4, players.getPosition(1), 1e-6);

        // Seeks are held in range: 10 s gives the 1.5 s duration and -1 s gives 0.
        players.seek(1, 10f);
        assertEquals(1.5, players.getPosition(1), 1e-6);
        players.seek(1, -1f);
        assertEquals(0, players.getPosition(1), 1e-6);
        players.seek(1, 1.25f);
        players.stopMusic(1);
        assertEquals(0, players.getPosition(1), 1e-6);

        players.playMusic(0);
        idleFor(100);
        players.stopMusic(0);
        idleFor(0);
        assertFalse(players.isPlaying(0));
        // Seeks and a stop on the paused player 1 add no events, and stopping player 0 shows as "0
        // paused".
        assertEquals(List.of("1 playing", "1 paused", "0 playing", "0 paused"), events.subList(4, events.size()));
    }

    @Test
    public void speedVolumeAndRepeatShapePlayback() {
        players.setVolume(0, 0.25f);
        players.setSpeed(0, 2f);
        players.setRepeat(0, true);
        assertEquals(0.25f, players.getVolume(0), 0f);
        assertTrue(players.isRepeat(0));

        players.playMusic(0);
        // At speed 2 the 0.5 s file lasts 250 ms, so 300 ms with repeat wraps once and leaves 50
        // ms × 2 = 0.1 s, with no end event.
        idleFor(300);
        assertEquals(0.1, players.getPosition(0), 1e-6);
        assertFalse(events.contains("0 end"));

        players.setRepeat(0, false);
        players.setSpeed(0, 1f);
        assertEquals(1f, players.getSpeed(0), 0f);
        // Repeat is off and speed is 1 from 0.1 s, so 0.4 s of music remains and this 400 ms idle
        // reaches the end exactly.
        idleFor(400);
        assertEquals(List.of("0 playing", "0 paused", "0 end"), events.subList(4, events.size()));
        assertEquals(0.5, players.getPosition(0), 1e-6);
    }

    @Test
    public void unreadableMusicLeavesTheDurationUnknown() {
        players.loadMusic(0, AudioEngineJobsTest.DRUM_DISK_PATH);
        idleFor(0);
        // An unknown duration is reported as a negative number, and a seek then leaves the
        // position at 0.
        assertTrue(players.getDuration(0) < 0);
        players.seek(0, 0.2f);
        assertEquals(0, players.getPosition(0), 1e-6);
    }

    @Test
    public void hiddenAppPausesPlayingPlayersAndResumesThem() {
        // Repeat keeps player 0 going through the 2000 ms hidden period, so its pause comes from
        // the hidden app, not from the file ending.
        players.setRepeat(0, true);
        players.playMusic(0);
        idleFor(0);

        activity.pause().stop();
        idleFor(2000);
        assertFalse(players.isPlaying(0));
        assertFalse(players.isPlaying(1));

        activity.restart();
        idleFor(0);
        assertTrue(players.isPlaying(0));
        // Only player 0, which was playing when hidden, resumes.
        assertFalse(players.isPlaying(1));
    }

    /**
     * Runs every main-looper task due within millis while advancing the clock by that much; 0 runs
     * only what is due now.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
