package com.ralvalor.android.sdk.opusextractor;

/**
 * Reports of OpusExtractorManager.extractFileAsync, on the Looper given to the manager.
 */
public interface OpusExtractorCallback {

    /**
     * One file is decoded: its frame rate, channel count and the size in bytes of its PCM.
     */
    void onExtractionCompleted(int frameRate, int channels, int fileSize);

    /**
     * One file could not be decoded; the file descriptors it was read from and written to.
     */
    void onExtractionFailed(int sourceFd, int targetFd);

    /**
     * Every file has been handled, once per extractFileAsync.
     */
    void onAllExtractionFinished();
}
