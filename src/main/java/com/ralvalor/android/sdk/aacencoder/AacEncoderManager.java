/*
 * Wraps a native AAC encoder handle. The constructor creates the handle, and encode and
 * getEncodeProgress pass it to native calls. destroy releases it and zeroes the stored pointer.
 */
package com.ralvalor.android.sdk.aacencoder;

import androidx.annotation.NonNull;

import com.ralvalor.drum.extension.precondition.Precondition;

@SuppressWarnings("unused")
public class AacEncoderManager extends NativeAacEncoderManager {

    public AacEncoderManager() {
        aacEncoderPointer = nativeInitEncoder();
    }

    public int encode(@NonNull String wavFilePath, @NonNull String aacOutputFilePath) {
        Precondition.checkNotNull(wavFilePath);
        Precondition.checkNotNull(aacOutputFilePath);
        return nativeEncode(aacEncoderPointer, wavFilePath, aacOutputFilePath);
    }

    public float getEncodeProgress() {
        return nativeGetEncodeProgress(aacEncoderPointer);
    }

    public void destroy() {
        nativeDestroy(aacEncoderPointer);
        // Clears the stored handle so the object no longer holds the released native address.
        aacEncoderPointer = 0L;
    }
}
