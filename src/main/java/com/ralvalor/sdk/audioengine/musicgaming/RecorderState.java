package com.ralvalor.sdk.audioengine.musicgaming;

/**
 * States of the AudioRecorderUnit.
 */
public enum RecorderState {
    Idle,
    Recording,
    Pending,
    Encoding
}
