/*
 * Process-wide singleton holding the device output sample rate and frames per buffer, read once
 * from AudioManager in the constructor. init creates the instance on its first call and later
 * returns the existing one, ignoring the new context; getInstance throws until init has run, and
 * release clears the instance so the next init reads the device again.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import androidx.annotation.NonNull;

public class DeviceFeature {

    private static final String TAG = "DeviceFeature";

    private static DeviceFeature sInstance;

    /**
     * Defaults 48000 and 480 stay when the device lacks the low-latency audio feature, runs below
     * API 17, or reports a property as null.
     */
    private int mFrameRate = 48000;
    private int mFramesPerBuffer = 480;

    private DeviceFeature(@NonNull Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            String frameRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            if (frameRate != null) {
                // parseInt throws NumberFormatException if the reported value is not a decimal
                // integer.
                mFrameRate = Integer.parseInt(frameRate);
            }
            String framesPerBuffer = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            if (framesPerBuffer != null) {
                mFramesPerBuffer = Integer.parseInt(framesPerBuffer);
            }
        }
    }

    public static DeviceFeature getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Singleton has not been initialized. Use init(Context) to initialize it at least the first time.");
        }

        return sInstance;
    }

    public static DeviceFeature init(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new DeviceFeature(context);
        }

        return sInstance;
    }

    public static void release() {
        sInstance = null;
    }

    public int getFramesPerBuffer() {
        return mFramesPerBuffer;
    }

    public int getFrameRate() {
        return mFrameRate;
    }
}
