/*
 * Java side of the native audio loop. The constructor passes device timing, engine channel count,
 * shared mode and the native pointers of the optional units to nativeInitAudioLoop and keeps the
 * returned pointer; every other method forwards that pointer to its native counterpart.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import androidx.annotation.Nullable;

public class AudioLoop extends NativeAudioLoop {

    public AudioLoop(
            int frameRate,
            int framesPerBuffer,
            AudioEngineConfig audioEngineConfiguration,
            @Nullable SamplerUnit samplerUnit,
            @Nullable SamplingSynthUnit samplingSynthUnit,
            @Nullable AudioRecorderUnit audioRecorderUnit
    ) {
        // An absent unit is passed to native code as pointer 0.
        long samplerUnitPointer = samplerUnit != null ? samplerUnit.getNativePointer() : 0;
        long samplingSynthUnitPointer = samplingSynthUnit != null ? samplingSynthUnit.getNativePointer() : 0;
        long audioRecorderUnitPointer = audioRecorderUnit != null ? audioRecorderUnit.getNativePointer() : 0;

        audioLoopPointer = nativeInitAudioLoop(
                frameRate,
                framesPerBuffer,
                audioEngineConfiguration.getNbChannels(),
                samplerUnitPointer,
                samplingSynthUnitPointer,
                audioRecorderUnitPointer,
                audioEngineConfiguration.getSharedMode());
    }

    public void startAudioLoop() {
        nativeStartAudioLoop(audioLoopPointer);
    }

    public void pauseAudioLoop() {
        nativePauseAudioLoop(audioLoopPointer);
    }

    public void stopAudioLoop() {
        nativeStopAudioLoop(audioLoopPointer);
    }

    public void destroy() {
        // The loop is stopped before its native state is released.
        stopAudioLoop();
        nativeDestroy(audioLoopPointer);
    }
}
