/*
 * Declares the JNI entry points of the aac-encoder library, which is loaded once when the class
 * initializes. It holds the native encoder address in a long field shared with subclasses and
 * native code.
 */
package com.ralvalor.android.sdk.aacencoder;

import androidx.annotation.Keep;

class NativeAacEncoderManager {

    static {
        // Loaded here, so the encoder also works without an AudioEngine.
        System.loadLibrary("aac-encoder");
    }

    /**
     * A zero value means no encoder is held, both before construction completes and after destroy.
     */
    @Keep // For native code
    long aacEncoderPointer;

    /**
     * Gives classes in this package the raw handle without going through the subclass.
     */
    long getNativePointer() {
        return aacEncoderPointer;
    }

    protected native long nativeInitEncoder();

    protected native int nativeEncode(
            long aacEncoderManagerCObject,
            String wavFilePath,
            String aacOutputFilePath
    );

    protected native float nativeGetEncodeProgress(
            long aacEncoderManagerCObject
    );

    protected native void nativeDestroy(
            long aacEncoderManagerCObject
    );

}
