package com.ralvalor.sdk.audioengine.musicgaming;

/**
 * Each group of files has its own target root directory, see FileUtils.
 */
public enum FileGroup {
    Sampler,
    SamplingSynth,
    Recorder
}
