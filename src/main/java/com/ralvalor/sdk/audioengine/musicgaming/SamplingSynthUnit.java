package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;

/**
 * The sampling synth unit: a native synth that the audio loop drives through its handle.
 */
public class SamplingSynthUnit {

    /**
     * Handle returned by nativeInitSamplingSynth and passed to every other native call.
     */
    private final long samplingSynthPointer;

    SamplingSynthUnit(Context context,
                      int nbTracks,
                      int nbNotes,
                      int maxNumberSimultaneousNotes,
                      int frameRate,
                      int maxFramesPerCycle) {
        samplingSynthPointer = nativeInitSamplingSynth(nbTracks, nbNotes, maxNumberSimultaneousNotes,
                                                       frameRate, maxFramesPerCycle);
    }

    long getNativePointer() {
        return samplingSynthPointer;
    }

    void destroy() {
        nativeDestroy(samplingSynthPointer);
    }

    private native long nativeInitSamplingSynth(int nbTracks, int nbNotes, int maxNumberSimultaneousNotes,
                                                int frameRate, int maxFramesPerCycle);
    private native void nativeDestroy(long samplingSynthPointer);
}
