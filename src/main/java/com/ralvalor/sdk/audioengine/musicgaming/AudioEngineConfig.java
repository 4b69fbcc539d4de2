package com.ralvalor.sdk.audioengine.musicgaming;

/**
 * Settings of the audio loop: its channel count, its sharing mode, and whether a recorder is made.
 */
public class AudioEngineConfig {

    private final int nbChannels;
    @AudioEngine.AudioSharedMode
    private final int sharedMode;
    private final boolean enableRecorder;

    public AudioEngineConfig(int nbChannels, @AudioEngine.AudioSharedMode int sharedMode, boolean enableRecorder) {
        this.nbChannels = nbChannels;
        this.sharedMode = sharedMode;
        this.enableRecorder = enableRecorder;
    }

    public int getNbChannels() {
        return nbChannels;
    }

    @AudioEngine.AudioSharedMode
    public int getSharedMode() {
        return sharedMode;
    }

    public boolean isEnableRecorder() {
        return enableRecorder;
    }
}
