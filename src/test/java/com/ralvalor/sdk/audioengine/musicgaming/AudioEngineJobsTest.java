/*
 * Exercises the audio engine package under Robolectric. It covers which units an engine makes from
 * its configs, the device feature fallback, and the activity lifecycle watcher with its two-second
 * delay. It also covers Opus extraction of asset and disk files, cleanup of unused targets,
 * sampler playback and listener threading, the recorder states through AAC encoding, and the AAC
 * encoder's result codes. Background work reports on the main looper, so await polls a condition
 * while idling that looper, and tearDown destroys whatever engine a test left in the audioEngine
 * field.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.ralvalor.android.sdk.aacencoder.AacEncoderManager;
import com.ralvalor.sdk.audioengine.musicgaming.utils.MainThreadListenerWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AudioEngineJobsTest {

    /**
     * One drum file reached two ways: as an asset, and by its disk path relative to the working
     * directory.
     */
    static final String DRUM_ASSET = "drum.opus";
    static final String DRUM_DISK_PATH = new File("src/test/assets/drum.opus").getAbsolutePath();
    /** drum.opus holds 0.3 s of mono audio. */
    private static final int DRUM_PCM_BYTES = 14400 * 2;

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Kept in a field so tearDown can destroy it even when a test fails part way.
     */
    private AudioEngine audioEngine;

    @After
    public void tearDown() {
        if (audioEngine != null) {
            audioEngine.destroy();
        }
    }

    @Test
    public void engineMakesTheConfiguredUnitsOnly() {
        // Every unit config given and the recorder enabled, so all four getters return a unit.
        audioEngine = new AudioEngine(application, new AudioEngineConfig(2, AudioEngine.AUDIO_MODE_SHARED, true),
                new SamplerConfig(4, 1), new SamplingSynthConfig(2, 8), new MultiPlayerConfig(1));
        assertNotNull(audioEngine.getSamplerUnit());
        assertNotNull(audioEngine.getSamplingSynthUnit());
        assertNotNull(audioEngine.getMultiPlayerUnit());
        assertNotNull(audioEngine.getAudioRecorderUnit());
        // Destroyed here because the field is reassigned next and tearDown would only reach the
        // second engine.
        audioEngine.destroy();

        // No unit configs and no recorder: each getter must throw IllegalStateException.
        audioEngine = new AudioEngine(application, new AudioEngineConfig(2, AudioEngine.AUDIO_MODE_EXCLUSIVE, false),
                null, null, null);
        List<Callable<?>> getters = new ArrayList<>();
        getters.add(audioEngine::getSamplerUnit);
        getters.add(audioEngine::getSamplingSynthUnit);
        getters.add(audioEngine::getMultiPlayerUnit);
        getters.add(audioEngine::getAudioRecorderUnit);
        for (Callable<?> getter : getters) {
            // fail throws AssertionError, an Error rather than an Exception, so the catch below
            // cannot hide a getter that returned.
            try {
                getter.call();
                fail();
            } catch (Exception expected) {
                assertTrue(expected instanceof IllegalStateException);
            }
        }
    }

    @Test
    public void deviceFeatureFallsBackWithoutLowLatencyAudio() {
        // Released before and after, so this test neither starts from nor leaves DeviceFeature
        // state.
        DeviceFeature.release();
        DeviceFeature deviceFeature = DeviceFeature.init(application);
        // 48000 Hz with 480-frame buffers, 10 ms per buffer, are the values expected without
        // low-latency audio.
        assertEquals(48000, deviceFeature.getFrameRate());
        assertEquals(480, deviceFeature.getFramesPerBuffer());
        DeviceFeature.release();
    }

    @Test
    public void lifecycleReportsNoActivityAfterTwoSecondsAndVisibleAtNextStart() {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        final List<String> events = new ArrayList<>();
        ActivityLifecycleManager manager = new ActivityLifecycleManager(application,
                new ActivityLifecycleManager.ActivityLifecycleCallbacksListener() {
                    @Override
                    public void onActivityVisible() {
                        events.add("visible");
                    }

                    @Override
                    public void onNoActivityVisible() {
                        events.add("none");
                    }
                });
        manager.register();
        // Registered twice on purpose; the expected events show no doubles.
        manager.register();

        activity.pause().stop();
        // One millisecond short of two seconds after the stop, nothing has been reported yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertTrue(events.isEmpty());
        // The restart reports visible, and only one none follows from the two stops.
        activity.restart();
        activity.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("visible", "none"), events);
        activity.restart();
        // The next start after none reports visible again.
        assertEquals(List.of("visible", "none", "visible"), events);
        manager.unregister();
    }

    @Test
    public void extractionDecodesAssetAndDiskFilesOnce() throws Exception {
        Extraction.Request request = samplerRequest();
        Extraction.Job job = Extraction.extract(application, request);
        // Decoding runs in the background, so the job is still in progress right after extract
        // returns.
        assertEquals(Extraction.Status.InProgress, job.getStatus());
        awaitSuccess(job);

        byte[] decoded = Files.readAllBytes(new File(FileUtils.convertSourcePathToTargetPath(
                application, FileGroup.Sampler, DRUM_ASSET)).toPath());
        // 0.3 s at 48000 Hz is 14400 frames; mono 16-bit samples are 2 bytes each, giving 28800
        // bytes.
        assertEquals(DRUM_PCM_BYTES, decoded.length);
        // The disk copy of the same file decodes to the same bytes under its own target name.
        assertArrayEquals(decoded, Files.readAllBytes(new File(FileUtils.convertSourcePathToTargetPath(
                application, FileGroup.Sampler, DRUM_DISK_PATH)).toPath()));
        // No copy of the asset is left at the top of the files directory.
        assertFalse(new File(application.getFilesDir(), DRUM_ASSET).exists());
        // Targets already exist, so a second extract of the same request reports Success at once.
        assertEquals(Extraction.Status.Success, Extraction.extract(application, request).getStatus());
    }

    @Test
    public void extractionOfAFileThatIsNotOpusFails() throws Exception {
        Extraction.Request request = Extraction.createRequestForSamplingSynthFiles();
        // A WAV file fed to the Opus decoder; the job must end in Error.
        request.addDiskPath(new File("src/test/assets/music-short.wav").getAbsolutePath());
        Extraction.Job job = Extraction.extract(application, request);
        await(() -> job.getStatus() != Extraction.Status.InProgress);
        assertEquals(Extraction.Status.Error, job.getStatus());
    }

    @Test
    public void removeUnusedFilesKeepsOnlyRequestedTargets() throws Exception {
        awaitSuccess(Extraction.extract(application, samplerRequest()));
        Extraction.Request diskOnly = Extraction.createRequestForSamplerFiles();
        diskOnly.addDiskPath(DRUM_DISK_PATH);

        // Deletes Sampler targets whose sources the request does not name: the asset's goes, the
        // disk file's stays.
        Extraction.removeUnusedFiles(application, diskOnly);

        assertFalse(new File(FileUtils.convertSourcePathToTargetPath(application, FileGroup.Sampler, DRUM_ASSET)).exists());
        assertTrue(new File(FileUtils.convertSourcePathToTargetPath(application, FileGroup.Sampler, DRUM_DISK_PATH)).exists());
    }

    @Test
    public void samplerPlaysExtractedSamplesThroughItsListener() throws Exception {
        awaitSuccess(Extraction.extract(application, samplerRequest()));
        audioEngine = new AudioEngine(application, new AudioEngineConfig(2, AudioEngine.AUDIO_MODE_SHARED, false),
                new SamplerConfig(2, 1), null, null);
        SamplerUnit sampler = audioEngine.getSamplerUnit();
        SamplerUnit.SamplePathHolder holder = new SamplerUnit.SamplePathHolder();
        holder.addAssetPath(DRUM_ASSET);
        holder.addDiskPath(DRUM_DISK_PATH);
        sampler.load(holder);
        // Both sources give 0.3 s; id 2, past the two loaded samples, gives 0.
        assertEquals(0.3f, sampler.getDuration(0), 1e-4f);
        assertEquals(0.3f, sampler.getDuration(1), 1e-4f);
        assertEquals(0f, sampler.getDuration(2), 0f);

        final List<String> events = new ArrayList<>();
        SamplerUnit.Listener listener = new SamplerUnit.Listener() {
            @Override
            public void onSampleStarted(int sampleId) {
                // Each event records whether it ran on the main looper's thread.
                events.add("started " + sampleId + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onSampleStopped(int sampleId) {
                events.add("stopped " + sampleId + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        sampler.setListener(listener);
        sampler.playSample(1);
        sampler.stopSample(0);
        // Called from the test thread, the listener runs at once on that same thread.
        assertEquals(List.of("started 1true", "stopped 0true"), events);

        events.clear();
        sampler.setListener(new MainThreadListenerWrapper(listener));
        Thread thread = new Thread(() -> sampler.playSample(0));
        thread.start();
        thread.join();
        // Through the wrapper, a call from another thread is queued on the main looper instead of
        // run at once.
        assertTrue(events.isEmpty());
        // Running the main looper delivers it on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("started 0true"), events);
    }

    @Test
    public void recorderRecordsAndEncodesToAac() throws Exception {
        audioEngine = new AudioEngine(application, new AudioEngineConfig(1, AudioEngine.AUDIO_MODE_SHARED, true),
                null, null, null);
        AudioRecorderUnit recorder = audioEngine.getAudioRecorderUnit();
        final List<Object> events = new ArrayList<>();
        final AtomicBoolean deleteWhenEncoding = new AtomicBoolean();
        recorder.setListener(new AudioRecorderUnit.Listener() {
            @Override
            public void onRecorderStateChanged(RecorderState newRecorderState) {
                events.add(newRecorderState);
                if (newRecorderState == RecorderState.Encoding && deleteWhenEncoding.get()) {
                    recorder.deletePendingRecord();
                }
            }

            @Override
            public void onRecorderEncodingFinished(String encodedFilePath) {
                events.add(encodedFilePath);
            }

            @Override
            public void onRecorderError(AudioRecorderResultCode audioRecorderResultCode) {
                events.add(audioRecorderResultCode);
            }
        });
        // A call made in the wrong state is refused with the code of that state: stop while Idle,
        // encode while Recording, start while Pending.
        assertEquals(AudioRecorderResultCode.BAD_STATUS_IDLE, recorder.stopRecord());
        assertEquals(AudioRecorderResultCode.SUCCESS, recorder.startRecord());
        assertEquals(AudioRecorderResultCode.BAD_STATUS_RECORDING, recorder.encodePendingRecord("unused.aac"));
        Thread.sleep(100);
        assertEquals(AudioRecorderResultCode.SUCCESS, recorder.stopRecord());
        float recordingTime = recorder.getRecordingTimeInSeconds();
        // At least the 100 ms slept between start and stop.
        assertTrue(recordingTime >= 0.1f);
        assertEquals(AudioRecorderResultCode.BAD_STATUS_PENDING, recorder.startRecord());

        File aacFile = new File(application.getFilesDir(), "records/take.aac");
        assertEquals(AudioRecorderResultCode.SUCCESS, recorder.encodePendingRecord(aacFile.getPath()));
        await(() -> recorder.getRecorderState() == RecorderState.Idle);
        // Each transition is reported in order, with the encoded path just before the return to
        // Idle.
        assertEquals(List.of(RecorderState.Recording, RecorderState.Pending, RecorderState.Encoding,
                aacFile.getPath(), RecorderState.Idle), events);
        assertEquals(1f, recorder.getEncodingProgress(), 0f);
        assertAdts(aacFile);

        recorder.startRecord();
        // Deleting a record that is still being made returns the recorder to Idle and clears its
        // time.
        recorder.deletePendingRecord();
        assertEquals(RecorderState.Idle, recorder.getRecorderState());
        assertEquals(0f, recorder.getRecordingTimeInSeconds(), 0f);

        // A delete while the record is encoding leaves the encoding to finish.
        recorder.startRecord();
        recorder.stopRecord();
        // The listener will call deletePendingRecord as soon as Encoding is reported.
        deleteWhenEncoding.set(true);
        events.clear();
        assertEquals(AudioRecorderResultCode.SUCCESS, recorder.encodePendingRecord(aacFile.getPath()));
        // Three events: Encoding, the encoded path and Idle; the delete did not stop the encoding.
        await(() -> events.size() == 3);
        assertEquals(List.of(RecorderState.Encoding, aacFile.getPath(), RecorderState.Idle), events);
    }

    @Test
    public void aacEncoderWorksAloneAndReportsItsErrors() throws Exception {
        AacEncoderManager encoder = new AacEncoderManager();
        File aacFile = new File(application.getCacheDir(), "music.aac");
        // The encoder works without an engine; 0 means success.
        assertEquals(0, encoder.encode(new File("src/test/assets/music-long.wav").getAbsolutePath(), aacFile.getPath()));
        assertEquals(1f, encoder.getEncodeProgress(), 0f);
        assertAdts(aacFile);

        // An Opus file is not a readable WAV input, so encode returns 1.
        assertEquals(AudioRecorderResultCode.ENCODER_FAILED_OPEN_INPUT_FILE, AudioRecorderResultCode.convertAacEncoderResultCode(
                encoder.encode(DRUM_DISK_PATH, aacFile.getPath())));
        // The output directory does not exist, so encode returns 2.
        assertEquals(AudioRecorderResultCode.ENCODER_FAILED_CREATE_OUTPUT_FILE, AudioRecorderResultCode.convertAacEncoderResultCode(
                encoder.encode(new File("src/test/assets/music-short.wav").getAbsolutePath(), "/nonexistent/music.aac")));
        encoder.destroy();
    }

    /**
     * The same file as an asset and as a disk path, giving two Sampler targets.
     */
    static Extraction.Request samplerRequest() {
        Extraction.Request request = Extraction.createRequestForSamplerFiles();
        request.addAssetPath(DRUM_ASSET);
        request.addDiskPath(DRUM_DISK_PATH);
        return request;
    }

    static void awaitSuccess(Extraction.Job job) throws Exception {
        await(() -> job.getStatus() != Extraction.Status.InProgress);
        assertEquals(Extraction.Status.Success, job.getStatus());
    }

    /** Runs the main looper until the condition holds, as background work reports back to it. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 10 ms, about five seconds of sleep, idling the main looper each
        // round.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so a condition still false after the last round fails the test.
        assertTrue(condition.call());
    }

    /** An ADTS stream starts with the 12-bit sync word and holds more than its first header. */
    private static void assertAdts(File file) throws Exception {
        byte[] aac = Files.readAllBytes(file.toPath());
        // A header without CRC is 7 bytes, so more than 7 means some payload follows.
        assertTrue(aac.length > 7);
        // First byte: the top eight sync bits, all ones.
        assertEquals(0xFF, aac[0] & 0xFF);
        // Mask 0xF6 keeps the last four sync bits and the two layer bits, which must read ones
        // then zeros: 0xF0.
        assertEquals(0xF0, aac[1] & 0xF6);
    }
}
