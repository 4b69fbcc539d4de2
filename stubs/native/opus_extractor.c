/*
 * Stand-in for the native library opus-extractor. The decoding is real, handed on to libopusfile:
 * the .opus file read from the source descriptor becomes raw 16-bit interleaved PCM at 48 kHz,
 * written to the target descriptor. It returns {frame rate, channels, bytes written}, or null
 * when the source can't be decoded or the target can't be written.
 */
#include <jni.h>
#include <stdlib.h>
#include <unistd.h>

#include <opusfile.h>

#define PCM_FRAME_RATE 48000
/* 120 ms at 48 kHz, the longest Opus packet, for up to 8 channels. */
#define BUFFER_SAMPLES (5760 * 8)

JNIEXPORT jintArray JNICALL Java_com_ralvalor_android_sdk_opusextractor_OpusExtractorManager_nativeExtract(
        JNIEnv *env, jclass clazz, jint source_fd, jint target_fd) {
    OpusFileCallbacks callbacks;
    int fd = dup(source_fd);
    void *stream = fd < 0 ? NULL : op_fdopen(&callbacks, fd, "rb");
    if (stream == NULL) {
        if (fd >= 0) {
            close(fd);
        }
        return NULL;
    }
    OggOpusFile *opus_file = op_open_callbacks(stream, &callbacks, NULL, 0, NULL);
    if (opus_file == NULL) {
        callbacks.close(stream);
        return NULL;
    }
    int channels = op_channel_count(opus_file, -1);
    opus_int16 *pcm = malloc(BUFFER_SAMPLES * sizeof(opus_int16));
    jint size = 0;
    int read;
    while ((read = op_read(opus_file, pcm, BUFFER_SAMPLES, NULL)) > 0) {
        ssize_t bytes = (ssize_t) read * channels * sizeof(opus_int16);
        if (write(target_fd, pcm, bytes) != bytes) {
            read = -1;
            break;
        }
        size += bytes;
    }
    free(pcm);
    op_free(opus_file);
    if (read < 0) {
        return NULL;
    }
    jint result[] = {PCM_FRAME_RATE, channels, size};
    jintArray array = (*env)->NewIntArray(env, 3);
    (*env)->SetIntArrayRegion(env, array, 0, 3, result);
    return array;
}
