/*
 * Holds the native handle of a multi-track sampler and declares the JNI calls that act on it. A
 * subclass stores the result of nativeInitSamplerWithListener in samplerPointer, and each later
 * call passes that handle, so it must be set before any of them.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

/**
 * This base class declares the native functions of the sampler unit.
 */
public abstract class NativeSamplerUnit {

    protected long samplerPointer;

    public long getNativePointer(){
        return samplerPointer;
    }

    protected native long nativeInitSamplerWithListener(int nbTracks, int samplerSize,
                                                        int nbChannels, SamplerUnit.Listener sampleListener);
    protected native void nativeLoadSamples(long samplerPointer, String[] filePaths,
                                            int[] trackPositions, int nbChannels);
    protected native void nativeStopSample(long samplerPointer, int trackIndex);
    protected native void nativePlaySample(long samplerPointer, int trackIndex);
    protected native float nativeGetDuration(long samplerPointer, int trackIndex);
    protected native void nativeDestroy(long samplerPointer);
}
