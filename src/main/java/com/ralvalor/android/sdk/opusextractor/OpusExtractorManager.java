package com.ralvalor.android.sdk.opusextractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Decodes .opus files into raw 16-bit interleaved PCM at 48 kHz, on a background thread. The
 * callback is called on the Looper given to the constructor.
 */
public class OpusExtractorManager {

    static {
        System.loadLibrary("opus-extractor");
    }

    private final Handler handler;
    private final OpusExtractorCallback callback;

    public OpusExtractorManager(Looper looper, OpusExtractorCallback callback) {
        this.handler = new Handler(looper);
        this.callback = callback;
    }

    /**
     * Copies each asset into the app files directory and returns their absolute paths, in order.
     */
    public static List<String> copyAssetsOnInternalStorage(Context context, List<String> filenames) {
        return AssetExtractor.copyAssetsOnInternalStorage(context, filenames);
    }

    /**
     * Decodes sourcePaths[i] into targetPaths[i], one file after the other, then reports
     * onAllExtractionFinished once.
     */
    public void extractFileAsync(final String[] sourcePaths, final String[] targetPaths) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < sourcePaths.length; i++) {
                    extractFile(sourcePaths[i], targetPaths[i]);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAllExtractionFinished();
                    }
                });
            }
        }).start();
    }

    private void extractFile(String sourcePath, String targetPath) {
        int sourceFd = -1;
        int targetFd = -1;
        int[] result = null;
        try (ParcelFileDescriptor source = ParcelFileDescriptor.open(new File(sourcePath),
                ParcelFileDescriptor.MODE_READ_ONLY);
             ParcelFileDescriptor target = ParcelFileDescriptor.open(new File(targetPath),
                ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE
                        | ParcelFileDescriptor.MODE_TRUNCATE)) {
            sourceFd = source.getFd();
            targetFd = target.getFd();
            // Frame rate, channel count and PCM size in bytes; null when decoding failed.
            result = nativeExtract(sourceFd, targetFd);
        } catch (IOException ignore) {
        }
        if (result == null) {
            // A partly written target would pass for an extracted file.
            //noinspection ResultOfMethodCallIgnored
            new File(targetPath).delete();
        }
        final int[] extracted = result;
        final int failedSourceFd = sourceFd;
        final int failedTargetFd = targetFd;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (extracted != null) {
                    callback.onExtractionCompleted(extracted[0], extracted[1], extracted[2]);
                } else {
                    callback.onExtractionFailed(failedSourceFd, failedTargetFd);
                }
            }
        });
    }

    private static native int[] nativeExtract(int sourceFd, int targetFd);
}
