package com.ralvalor.sdk.audioengine.musicgaming;

/**
 * Results of the AudioRecorderUnit calls. A BAD_STATUS code names the state that refused the call.
 */
public enum AudioRecorderResultCode {
    SUCCESS,
    BAD_STATUS_IDLE,
    BAD_STATUS_RECORDING,
    BAD_STATUS_PENDING,
    BAD_STATUS_ENCODING,
    ENCODER_FAILED_OPEN_INPUT_FILE,
    ENCODER_FAILED_CREATE_OUTPUT_FILE,
    ENCODER_FAILED;

    /**
     * Maps a return code of AacEncoderManager.encode: 0 on success, 1 when the input WAV can't be
     * read, 2 when the output file can't be created, anything else when encoding failed.
     */
    static AudioRecorderResultCode convertAacEncoderResultCode(int aacEncoderResultCode) {
        switch (aacEncoderResultCode) {
            case 0:
                return SUCCESS;
            case 1:
                return ENCODER_FAILED_OPEN_INPUT_FILE;
            case 2:
                return ENCODER_FAILED_CREATE_OUTPUT_FILE;
            default:
                return ENCODER_FAILED;
        }
    }
}
