/*
 * Records audio into a raw file through native code and encodes it to AAC, following the states
 * Idle, Recording, Pending, Encoding and back to Idle. startRecord, stopRecord and
 * encodePendingRecord each require one state and otherwise return the BAD_STATUS code for the
 * state actually held. Encoding runs on its own thread: success deletes the raw record and returns
 * to Idle, failure goes back to Pending so the record can be encoded again or deleted. Each state
 * change is reported to the optional listener, from the encoding thread for the final ones.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvalor.android.sdk.aacencoder.AacEncoderManager;

import java.io.File;

public class AudioRecorderUnit extends NativeAudioRecorderUnit {

    public interface Listener {
        void onRecorderStateChanged(@NonNull RecorderState newRecorderState);

        void onRecorderEncodingFinished(@NonNull String encodedFilePath);

        void onRecorderError(@NonNull AudioRecorderResultCode audioRecorderResultCode);
    }

    /**
     * The same raw file path in the recorder cache directory is reused for every record.
     */
    private static final String RECORDER_RAW_FILE_NAME = "temp-record.mwma";

    private final AacEncoderManager aacEncoderManager;
    private final File rawMmwaFile;
    /**
     * Volatile because the encoding thread writes it while callers read it from their own threads.
     */
    private volatile RecorderState recorderState;

    @Nullable
    private Listener listener;

    /**
     * Package-private; AudioEngine creates the recorder when recording is enabled.
     */
    AudioRecorderUnit(Context context, int nbChannels, float frameRate, int maxFramesPerCycle) {
        audioRecorderPointer = nativeInitAudioRecorder(nbChannels, frameRate, maxFramesPerCycle);
        File recorderCacheDirectory = FileUtils.getTargetRootDirectory(context, FileGroup.Recorder);
        rawMmwaFile = new File(recorderCacheDirectory, RECORDER_RAW_FILE_NAME);
        aacEncoderManager = new AacEncoderManager();
        recorderState = RecorderState.Idle;
    }

    public AudioRecorderResultCode startRecord() {
        if (recorderState != RecorderState.Idle) {
            return getBadStateError(recorderState);
        }

        // The native record is created at the raw path before recording starts; the state changes
        // only after both calls.
        nativeCreateRecord(audioRecorderPointer, rawMmwaFile.getAbsolutePath());
        nativeStartRecord(audioRecorderPointer);
        recorderState = RecorderState.Recording;
        notifyRecorderStateChanged();
        return AudioRecorderResultCode.SUCCESS;
    }

    public AudioRecorderResultCode stopRecord() {
        if (recorderState != RecorderState.Recording) {
            return getBadStateError(recorderState);
        }

        nativeStopRecord(audioRecorderPointer);
        // Pending keeps the raw record until it is encoded or deleted.
        recorderState = RecorderState.Pending;
        notifyRecorderStateChanged();
        return AudioRecorderResultCode.SUCCESS;
    }

    /**
     * Resets to Idle from any state but Encoding, whose raw file the encoder is still reading.
     */
    public void deletePendingRecord() {
        if (recorderState == RecorderState.Encoding) {
            return;
        }
        nativeDeleteRecord(audioRecorderPointer);
        recorderState = RecorderState.Idle;
        notifyRecorderStateChanged();
    }

    public AudioRecorderResultCode encodePendingRecord(final String outputFilePath) {
        if (recorderState != RecorderState.Pending) {
            return getBadStateError(recorderState);
        }
        // Set before the directory check so the state reads Encoding at once; the failure branch
        // below restores Pending.
        recorderState = RecorderState.Encoding;
        notifyRecorderStateChanged();

        File encodeMmwaFile = new File(outputFilePath);
        // outputFilePath must include a parent directory; it is created when missing.
        File encodeMmwaParentDirectory = encodeMmwaFile.getParentFile();
        boolean isEncodeMmwaParentDirectoryReady = encodeMmwaParentDirectory.exists() || encodeMmwaParentDirectory.mkdirs();
        if (!isEncodeMmwaParentDirectoryReady) {
            recorderState = RecorderState.Pending;
            notifyRecorderStateChanged();
            return AudioRecorderResultCode.ENCODER_FAILED_CREATE_OUTPUT_FILE;
        }

        // SUCCESS returned below only means encoding began; the result arrives through the
        // listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioRecorderResultCode audioRecorderResultCode = AudioRecorderResultCode.convertAacEncoderResultCode(
                        aacEncoderManager.encode(rawMmwaFile.getAbsolutePath(), outputFilePath));
                if (audioRecorderResultCode == AudioRecorderResultCode.SUCCESS) {
                    // On success the raw record is deleted and onRecorderEncodingFinished is sent
                    // before the state change to Idle is reported.
                    nativeDeleteRecord(audioRecorderPointer);
                    notifyRecorderEncodingFinished(outputFilePath);
                    recorderState = RecorderState.Idle;
                    notifyRecorderStateChanged();
                } else {
                    notifyRecorderError(audioRecorderResultCode);
                    // Back to Pending so the raw record stays available for another encode or for
                    // deletion.
                    recorderState = RecorderState.Pending;
                    notifyRecorderStateChanged();
                }
            }
        }).start();

        return AudioRecorderResultCode.SUCCESS;
    }

    public RecorderState getRecorderState() {
        return recorderState;
    }

    public float getRecordingTimeInSeconds() {
        return nativeGetRecordingProgressSeconds(audioRecorderPointer);
    }

    public float getEncodingProgress() {
        return aacEncoderManager.getEncodeProgress();
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    /**
     * Package-private; called from AudioEngine.destroy.
     */
    void destroy() {
        aacEncoderManager.destroy();
        nativeDestroy(audioRecorderPointer);
    }


    /*--- ---------------
            PRIVATE
    --- ---------------*/

    private void notifyRecorderStateChanged() {
        // Copies the field once so the null check and the call use the same listener even if
        // setListener runs concurrently.
        Listener listener = this.listener;
        if (listener == null) {
            return;
        }

        listener.onRecorderStateChanged(recorderState);
    }

    private void notifyRecorderEncodingFinished(String encodedFilePath) {
        Listener listener = this.listener;
        if (listener == null) {
            return;
        }

        listener.onRecorderEncodingFinished(encodedFilePath);
    }

    private void notifyRecorderError(AudioRecorderResultCode audioRecorderResultCode) {
        Listener listener = this.listener;
        if (listener == null) {
            return;
        }

        listener.onRecorderError(audioRecorderResultCode);
    }

    /**
     * Maps the state actually held to its error code; any state outside these four throws.
     */
    private static AudioRecorderResultCode getBadStateError(RecorderState state) {
        switch (state) {
            case Idle:
                return AudioRecorderResultCode.BAD_STATUS_IDLE;
            case Recording:
                return AudioRecorderResultCode.BAD_STATUS_RECORDING;
            case Pending:
                return AudioRecorderResultCode.BAD_STATUS_PENDING;
            case Encoding:
                return AudioRecorderResultCode.BAD_STATUS_ENCODING;
            default:
                throw new IllegalStateException("Unknown RecorderState -> " + state);
        }
    }

}
