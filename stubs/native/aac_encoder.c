/*
 * Stand-in for the native library aac-encoder. The encoding is real, handed on to FFmpeg's
 * libavcodec and its AAC encoder: a 16-bit PCM WAV file becomes AAC in ADTS frames.
 * encode returns 0 on success, 1 when the input can't be read as such a WAV file, 2 when the
 * output file can't be created, 3 when the encoder fails. The progress goes from 0 to 1 as the
 * input is read.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include <libavcodec/avcodec.h>
#include <libavutil/channel_layout.h>
#include <libavutil/log.h>

#define JNI(name) JNIEXPORT JNICALL Java_com_ralvalor_android_sdk_aacencoder_NativeAacEncoderManager_##name
#define HANDLE(pointer) ((jlong) (intptr_t) (pointer))
#define POINTER(type, handle) ((type *) (intptr_t) (handle))

enum { ENCODE_SUCCESS, ENCODE_BAD_INPUT, ENCODE_BAD_OUTPUT, ENCODE_FAILED };

typedef struct {
    volatile jfloat progress;
} Encoder;

static uint32_t get(const unsigned char *at, int size) {
    uint32_t value = 0;
    for (int i = size - 1; i >= 0; i--) {
        value = value << 8 | at[i];
    }
    return value;
}

/* Reads the header up to the data chunk: 0 when the file is 16-bit PCM. */
static int read_wav_header(FILE *in, int *channels, int *rate, uint32_t *data_size) {
    unsigned char chunk[16];
    int pcm16 = 0;
    if (fread(chunk, 1, 12, in) != 12 || memcmp(chunk, "RIFF", 4) || memcmp(chunk + 8, "WAVE", 4)) {
        return -1;
    }
    while (fread(chunk, 1, 8, in) == 8) {
        uint32_t size = get(chunk + 4, 4);
        if (!memcmp(chunk, "data", 4)) {
            *data_size = size;
            return pcm16 ? 0 : -1;
        }
        if (!memcmp(chunk, "fmt ", 4) && size >= 16) {
            if (fread(chunk, 1, 16, in) != 16) {
                return -1;
            }
            *channels = get(chunk + 2, 2);
            *rate = get(chunk + 4, 4);
            pcm16 = get(chunk, 2) == 1 && get(chunk + 14, 2) == 16 && *channels > 0;
            size -= 16;
        }
        if (fseek(in, size + (size & 1), SEEK_CUR)) {
            return -1;
        }
    }
    return -1;
}

static void write_adts_frame(FILE *out, AVCodecContext *context, AVPacket *packet) {
    static const int rates[] = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000,
                                12000, 11025, 8000, 7350};
    int rate_index = 0;
    while (rate_index < 12 && rates[rate_index] != context->sample_rate) {
        rate_index++;
    }
    int channels = context->ch_layout.nb_channels == 8 ? 7 : context->ch_layout.nb_channels;
    int length = packet->size + 7;
    unsigned char header[7] = {
            0xFF, 0xF1, /* MPEG-4, layer 0, no CRC */
            (FF_PROFILE_AAC_LOW << 6) | (rate_index << 2) | (channels >> 2),
            ((channels & 3) << 6) | (length >> 11),
            (length >> 3) & 0xFF,
            ((length & 7) << 5) | 0x1F,
            0xFC};
    fwrite(header, 1, sizeof(header), out);
    fwrite(packet->data, 1, packet->size, out);
}

/* Sends a frame, or NULL to flush, and writes every packet that comes out; 0 on success. */
static int encode_frame(FILE *out, AVCodecContext *context, AVFrame *frame, AVPacket *packet) {
    int result = avcodec_send_frame(context, frame);
    while (result >= 0) {
        result = avcodec_receive_packet(context, packet);
        if (result == AVERROR(EAGAIN) || result == AVERROR_EOF) {
            return 0;
        }
        if (result >= 0) {
            write_adts_frame(out, context, packet);
            av_packet_unref(packet);
        }
    }
    return result;
}

static int encode(Encoder *encoder, FILE *in, FILE *out, int channels, int rate, uint32_t data_size) {
    const AVCodec *codec = avcodec_find_encoder(AV_CODEC_ID_AAC);
    AVCodecContext *context = avcodec_alloc_context3(codec);
    AVFrame *frame = av_frame_alloc();
    AVPacket *packet = av_packet_alloc();
    int16_t *samples = NULL;
    int result = ENCODE_FAILED;
    context->sample_fmt = AV_SAMPLE_FMT_FLTP;
    context->sample_rate = rate;
    context->bit_rate = 64000 * channels;
    av_channel_layout_default(&context->ch_layout, channels);
    if (avcodec_open2(context, codec, NULL) < 0) {
        goto end;
    }
    frame->format = context->sample_fmt;
    frame->nb_samples = context->frame_size;
    av_channel_layout_copy(&frame->ch_layout, &context->ch_layout);
    if (av_frame_get_buffer(frame, 0) < 0) {
        goto end;
    }
    samples = malloc(context->frame_size * channels * sizeof(int16_t));
    uint32_t frame_bytes = channels * sizeof(int16_t);
    uint32_t left = data_size / frame_bytes;
    int64_t pts = 0;
    while (left > 0) {
        size_t count = fread(samples, frame_bytes, left < (uint32_t) context->frame_size ? left : context->frame_size, in);
        if (count == 0 || av_frame_make_writable(frame) < 0) {
            break;
        }
        for (int channel = 0; channel < channels; channel++) {
            float *plane = (float *) frame->data[channel];
            for (size_t i = 0; i < count; i++) {
                plane[i] = samples[i * channels + channel] / 32768.0f;
            }
        }
        frame->nb_samples = count;
        frame->pts = pts;
        pts += count;
        left -= count;
        if (encode_frame(out, context, frame, packet) < 0) {
            goto end;
        }
        encoder->progress = 1.0f - (float) left * frame_bytes / data_size;
    }
    if (encode_frame(out, context, NULL, packet) == 0) {
        result = ENCODE_SUCCESS;
        encoder->progress = 1.0f;
    }
end:
    free(samples);
    av_packet_free(&packet);
    av_frame_free(&frame);
    avcodec_free_context(&context);
    return result;
}

jlong JNI(nativeInitEncoder)(JNIEnv *env, jobject self) {
    av_log_set_level(AV_LOG_ERROR);
    return HANDLE(calloc(1, sizeof(Encoder)));
}

jint JNI(nativeEncode)(JNIEnv *env, jobject self, jlong handle, jstring wav_file_path,
        jstring aac_output_file_path) {
    Encoder *encoder = POINTER(Encoder, handle);
    const char *wav_path = (*env)->GetStringUTFChars(env, wav_file_path, NULL);
    const char *aac_path = (*env)->GetStringUTFChars(env, aac_output_file_path, NULL);
    int channels = 0, rate = 0;
    uint32_t data_size = 0;
    int result = ENCODE_BAD_INPUT;
    encoder->progress = 0;
    FILE *in = fopen(wav_path, "rb");
    if (in != NULL && read_wav_header(in, &channels, &rate, &data_size) == 0) {
        FILE *out = fopen(aac_path, "wb");
        result = ENCODE_BAD_OUTPUT;
        if (out != NULL) {
            result = encode(encoder, in, out, channels, rate, data_size);
            fclose(out);
        }
    }
    if (in != NULL) {
        fclose(in);
    }
    (*env)->ReleaseStringUTFChars(env, wav_file_path, wav_path);
    (*env)->ReleaseStringUTFChars(env, aac_output_file_path, aac_path);
    return result;
}

jfloat JNI(nativeGetEncodeProgress)(JNIEnv *env, jobject self, jlong handle) {
    return POINTER(Encoder, handle)->progress;
}

void JNI(nativeDestroy)(JNIEnv *env, jobject self, jlong handle) {
    free(POINTER(Encoder, handle));
}
