/*
 * Builds and owns the audio pipeline and ties it to app visibility. It reads the device output
 * frame rate and buffer size, creates each optional unit whose config is given, plus a recorder
 * when enabled, and hands the sampler, synth and recorder units to a native AudioLoop that starts
 * at once. A lifecycle listener stops the loop when no activity is visible, pausing and
 * remembering playing multi-player tracks, then restarts it and resumes those tracks when an
 * activity becomes visible again. Getters throw for units that were not configured. destroy
 * unregisters the lifecycle callbacks before tearing down the loop and then each unit.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class AudioEngine {

    static {
        // Loads the native library once, when the class is initialized, before any engine is
        // constructed.
        System.loadLibrary("music-gaming-audio-engine");
    }

    /**
     * Frame bound passed to the sampler, synth and recorder units; unlike framesPerBuffer it does
     * not come from the device.
     */
    private static final int MAX_FRAMES_PER_CYCLE = 4096;

    /**
     * Lint-only restriction of annotated ints to the two mode constants; SOURCE retention leaves
     * nothing at runtime.
     */
    @IntDef({AUDIO_MODE_EXCLUSIVE, AUDIO_MODE_SHARED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AudioSharedMode {}

    /**
     * Exclusive audio sharing mode.
     */
    public static final int AUDIO_MODE_EXCLUSIVE = 0;
    /**
     * Shared audio sharing mode.
     */
    public static final int AUDIO_MODE_SHARED = 1;

    private final AudioLoop audioLoop;
    private final ActivityLifecycleManager activityLifecycleManager;
    @Nullable
    private final SamplerUnit samplerUnit;
    @Nullable
    private final MultiPlayerUnit multiPlayerUnit;
    @Nullable
    private final SamplingSynthUnit samplingSynthUnit;
    @Nullable
    private final AudioRecorderUnit audioRecorderUnit;

    public AudioEngine(
            Context context,
            AudioEngineConfig audioEngineConfiguration,
            @Nullable SamplerConfig samplerConfig,
            @Nullable SamplingSynthConfig samplingSynthConfig,
            @Nullable MultiPlayerConfig multiPlayerConfig
    ) {
        Context applicationContext = context.getApplicationContext();
        // DeviceFeature is a singleton, so only the first engine in the process reads the device
        // values and later ones reuse them.
        DeviceFeature deviceFeature = DeviceFeature.init(applicationContext);
        int frameRate = deviceFeature.getFrameRate();
        int framesPerBuffer = deviceFeature.getFramesPerBuffer();

        ActivityLifecycleManager.ActivityLifecycleCallbacksListener activityLifecycleCallbacksListener = createActivityLifecycleCallbacksListener();
        // The listener reads audioLoop and multiPlayerUnit through this engine when a callback
        // fires, so it can be created before those fields are assigned.
        activityLifecycleManager = new ActivityLifecycleManager(applicationContext, activityLifecycleCallbacksListener);

        // Create AudioUnits based on configurations
        if (samplerConfig != null) {
            samplerUnit = createSamplerUnit(samplerConfig, applicationContext, frameRate, MAX_FRAMES_PER_CYCLE);
        } else {
            samplerUnit = null;
        }

        if (samplingSynthConfig != null) {
            samplingSynthUnit = createSamplingSynthUnit(samplingSynthConfig, applicationContext, frameRate, MAX_FRAMES_PER_CYCLE);
        } else {
            samplingSynthUnit = null;
        }

        if (multiPlayerConfig != null) {
            // The multi-player unit is not given to AudioLoop; it is paused and resumed only
            // through the lifecycle listener.
            multiPlayerUnit = createMultiPlayerUnit(multiPlayerConfig, applicationContext);
        } else {
            multiPlayerUnit = null;
        }

        if (audioEngineConfiguration.isEnableRecorder()) {
            // The recorder uses the same channel count as the engine output.
            audioRecorderUnit = createAudioRecorderUnit(applicationContext, audioEngineConfiguration.getNbChannels(), frameRate, MAX_FRAMES_PER_CYCLE);
        } else {
            audioRecorderUnit = null;
        }

        // Init AudioLoop
        audioLoop = new AudioLoop(frameRate, framesPerBuffer, audioEngineConfiguration, samplerUnit, samplingSynthUnit, audioRecorderUnit);
        // The loop runs immediately; the lifecycle manager only stops and restarts it afterwards.
        audioLoop.startAudioLoop();

        // Register ActivityLifecycle that handle start/stop of the AudioLoop
        activityLifecycleManager.register();
    }

    @NonNull
    public SamplerUnit getSamplerUnit() {
        // Throws instead of returning null, so callers must pass a sampler config to the
        // constructor to use this unit.
        if (samplerUnit == null) {
            throw new IllegalStateException("No sampler units were configured for this AudioEngine");
        }
        return samplerUnit;
    }

    @NonNull
    public MultiPlayerUnit getMultiPlayerUnit() {
        if (multiPlayerUnit == null) {
            throw new IllegalStateException("No multi-player units were configured for this AudioEngine");
        }
        return multiPlayerUnit;
    }

    @NonNull
    public SamplingSynthUnit getSamplingSynthUnit() {
        if (samplingSynthUnit == null) {
            throw new IllegalStateException("No sampling synth units were configured for this AudioEngine");
        }
        return samplingSynthUnit;
    }

    @NonNull
    public AudioRecorderUnit getAudioRecorderUnit() {
        if (audioRecorderUnit == null) {
            throw new IllegalStateException("No audio recorder units were configured for this AudioEngine");
        }
        return audioRecorderUnit;
    }

    public void destroy() {
        // Unregistering first drops a pending visibility notification and stops new ones, so none
        // can restart the loop or resume players during teardown.
        activityLifecycleManager.unregister();
        // The loop was given the units' native pointers, so it is torn down before the units are.
        audioLoop.destroy();
        if (samplerUnit != null) {
            samplerUnit.destroy();
        }
        if (multiPlayerUnit != null) {
            multiPlayerUnit.destroy();
        }
        if (samplingSynthUnit != null) {
            samplingSynthUnit.destroy();
        }
        if (audioRecorderUnit != null) {
            audioRecorderUnit.destroy();
        }
    }

    @NonNull
    private ActivityLifecycleManager.ActivityLifecycleCallbacksListener createActivityLifecycleCallbacksListener() {
        return new ActivityLifecycleManager.ActivityLifecycleCallbacksListener() {

            // Indices of players that onNoActivityVisible paused, read back by onActivityVisible.
            List<Integer> playerThatWerePlaying = new ArrayList<>();

            @Override
            public void onActivityVisible() {
                audioLoop.startAudioLoop();
                if (multiPlayerUnit != null) {
                    // Resumes each saved player in the order it was paused, then clears the list
                    // so the next hidden period starts empty.
                    for (int i = 0; i < playerThatWerePlaying.size(); i++) {
                        Integer playerIndex = playerThatWerePlaying.get(i);
                        multiPlayerUnit.playMusic(playerIndex);
                    }

                    playerThatWerePlaying.clear();
                }
            }

            @Override
            public void onNoActivityVisible() {
                audioLoop.stopAudioLoop();
                if (multiPlayerUnit != null) {
                    int numberOfPlayers = multiPlayerUnit.getNumberOfPlayers();
                    // Example: with three players where 0 and 2 are playing, the list becomes [0,
                    // 2] and only those two resume. A repeated call finds nothing playing, so no
                    // index is added twice.
                    for (int i = 0; i < numberOfPlayers; i++) {
                        if (multiPlayerUnit.isPlaying(i)) {
                            multiPlayerUnit.pauseMusic(i);
                            playerThatWerePlaying.add(i);
                        }
                    }
                }
            }
        };
    }

    @NonNull
    private SamplerUnit createSamplerUnit(@NonNull SamplerConfig samplerConfig, Context applicationContext, int frameRate, int maxFramesPerCycle) {
        return new SamplerUnit(
                applicationContext,
                frameRate,
                samplerConfig.getNbSamplePlayer(),
                maxFramesPerCycle,
                samplerConfig.getNbChannelsInput()
        );
    }

    @NonNull
    private MultiPlayerUnit createMultiPlayerUnit(@NonNull MultiPlayerConfig multiPlayerConfig, Context applicationContext) {
        return new MultiPlayerUnit(
                applicationContext,
                multiPlayerConfig.getNumberPlayers()
        );
    }


    @NonNull
    private SamplingSynthUnit createSamplingSynthUnit(
            @NonNull SamplingSynthConfig samplingSynthConfig,
            Context applicationContext,
            int frameRate,
            int maxFramesPerCycle) {
        return new SamplingSynthUnit(
                applicationContext,
                samplingSynthConfig.getNumberTracks(),
                88,
                samplingSynthConfig.getMaxNumberSimultaneousNotes(),
                frameRate,
                maxFramesPerCycle);
    }

    /**
     * frameRate is a float here; the int device rate widens on the call.
     */
    @NonNull
    private AudioRecorderUnit createAudioRecorderUnit(
            Context applicationContext,
            int nbChannels,
            float frameRate,
            int maxFramesPerCycle) {
        return new AudioRecorderUnit(
                applicationContext,
                nbChannels,
                frameRate,
                maxFramesPerCycle
        );
    }
}
