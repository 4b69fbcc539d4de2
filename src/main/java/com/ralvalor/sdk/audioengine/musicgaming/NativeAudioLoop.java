package com.ralvalor.sdk.audioengine.musicgaming;

import androidx.annotation.Keep;

/**
 * This base class declares the native functions of the audio loop.
 */
public abstract class NativeAudioLoop {

    /**
     * Handle returned by nativeInitAudioLoop and passed to every other native call.
     */
    @Keep
    protected long audioLoopPointer;

    protected native long nativeInitAudioLoop(int frameRate, int framesPerBuffer, int nbChannels,
                                              long samplerUnitPointer, long samplingSynthUnitPointer,
                                              long audioRecorderUnitPointer, int sharedMode);
    protected native void nativeStartAudioLoop(long audioLoopPointer);
    protected native void nativePauseAudioLoop(long audioLoopPointer);
    protected native void nativeStopAudioLoop(long audioLoopPointer);
    protected native void nativeDestroy(long audioLoopPointer);
}
