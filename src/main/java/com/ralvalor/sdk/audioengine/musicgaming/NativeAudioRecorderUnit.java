/*
 * Declares the JNI entry points of a native audio recorder: nativeInitAudioRecorder returns a
 * handle that every other native method takes as its first argument.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import androidx.annotation.Keep;

public abstract class NativeAudioRecorderUnit {

    @Keep
    long audioRecorderPointer;

    protected native long nativeInitAudioRecorder(int nbChannels, float frameRate, int maxFramesPerCycle);
    protected native void nativeCreateRecord(long audioRecorderPointer, String recordingPath);
    protected native void nativeDeleteRecord(long audioRecorderPointer);
    protected native void nativeStartRecord(long audioRecorderPointer);
    protected native void nativeStopRecord(long audioRecorderPointer);
    protected native float nativeGetRecordingProgressSeconds(long audioRecorderPointer);
    protected native void nativeDestroy(long audioRecorderPointer);

    long getNativePointer() {
        return audioRecorderPointer;
    }
}
