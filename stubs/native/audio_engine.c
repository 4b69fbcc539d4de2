/*
 * Stand-in for the native library music-gaming-audio-engine, the audio device layer, which is not
 * rebuilt here: it plays and records no sound, and each handle keeps its state so that the Java
 * code runs.
 * - loop: keeps its parameters and its state (stopped, started, paused).
 * - sampler: keeps per track id the file and its duration, from the file's size: extracted files
 *   are raw 16-bit interleaved PCM at 48 kHz with the channel count given to load. Playing and
 *   stopping a sample call the listener given to init.
 * - sampling synth: keeps its parameters.
 * - recorder: between start and stop it records silence at the frame rate and channel count it was
 *   given, written as a 16-bit PCM WAV file.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define JNI(class, name) JNIEXPORT JNICALL Java_com_ralvalor_sdk_audioengine_musicgaming_##class##_##name
#define HANDLE(pointer) ((jlong) (intptr_t) (pointer))
#define POINTER(type, handle) ((type *) (intptr_t) (handle))
#define PCM_FRAME_RATE 48000

/* Loop */

enum { LOOP_STOPPED, LOOP_STARTED, LOOP_PAUSED };

typedef struct {
    jint frame_rate, frames_per_buffer, nb_channels, shared_mode;
    jlong sampler, sampling_synth, recorder;
    int state;
} Loop;

jlong JNI(NativeAudioLoop, nativeInitAudioLoop)(JNIEnv *env, jobject self, jint frame_rate,
        jint frames_per_buffer, jint nb_channels, jlong sampler, jlong sampling_synth,
        jlong recorder, jint shared_mode) {
    Loop *loop = malloc(sizeof(Loop));
    *loop = (Loop) {frame_rate, frames_per_buffer, nb_channels, shared_mode,
                    sampler, sampling_synth, recorder, LOOP_STOPPED};
    return HANDLE(loop);
}

void JNI(NativeAudioLoop, nativeStartAudioLoop)(JNIEnv *env, jobject self, jlong loop) {
    POINTER(Loop, loop)->state = LOOP_STARTED;
}

void JNI(NativeAudioLoop, nativePauseAudioLoop)(JNIEnv *env, jobject self, jlong loop) {
    POINTER(Loop, loop)->state = LOOP_PAUSED;
}

void JNI(NativeAudioLoop, nativeStopAudioLoop)(JNIEnv *env, jobject self, jlong loop) {
    POINTER(Loop, loop)->state = LOOP_STOPPED;
}

void JNI(NativeAudioLoop, nativeDestroy)(JNIEnv *env, jobject self, jlong loop) {
    free(POINTER(Loop, loop));
}

/* Sampler */

typedef struct {
    char *path;
    jfloat duration;
} Track;

typedef struct {
    jint nb_tracks, sampler_size, nb_channels;
    jobject listener;
    jmethodID on_sample_started, on_sample_stopped;
    Track *tracks;
    jint track_count;
} Sampler;

jlong JNI(NativeSamplerUnit, nativeInitSamplerWithListener)(JNIEnv *env, jobject self,
        jint nb_tracks, jint sampler_size, jint nb_channels, jobject listener) {
    Sampler *sampler = calloc(1, sizeof(Sampler));
    jclass listener_class = (*env)->GetObjectClass(env, listener);
    sampler->nb_tracks = nb_tracks;
    sampler->sampler_size = sampler_size;
    sampler->nb_channels = nb_channels;
    sampler->listener = (*env)->NewGlobalRef(env, listener);
    sampler->on_sample_started = (*env)->GetMethodID(env, listener_class, "onSampleStarted", "(I)V");
    sampler->on_sample_stopped = (*env)->GetMethodID(env, listener_class, "onSampleStopped", "(I)V");
    return HANDLE(sampler);
}

void JNI(NativeSamplerUnit, nativeLoadSamples)(JNIEnv *env, jobject self, jlong handle,
        jobjectArray file_paths, jintArray track_positions, jint nb_channels) {
    Sampler *sampler = POINTER(Sampler, handle);
    jsize count = (*env)->GetArrayLength(env, file_paths);
    jint *track_ids = (*env)->GetIntArrayElements(env, track_positions, NULL);
    for (jsize i = 0; i < count; i++) {
        jint id = track_ids[i];
        if (id >= sampler->track_count) {
            sampler->tracks = realloc(sampler->tracks, (id + 1) * sizeof(Track));
            memset(sampler->tracks + sampler->track_count, 0, (id + 1 - sampler->track_count) * sizeof(Track));
            sampler->track_count = id + 1;
        }
        jstring file_path = (*env)->GetObjectArrayElement(env, file_paths, i);
        const char *path = (*env)->GetStringUTFChars(env, file_path, NULL);
        struct stat file_stat;
        Track *track = &sampler->tracks[id];
        free(track->path);
        track->path = strdup(path);
        track->duration = stat(path, &file_stat) == 0
                ? (jfloat) file_stat.st_size / (2.0f * nb_channels * PCM_FRAME_RATE) : 0;
        (*env)->ReleaseStringUTFChars(env, file_path, path);
        (*env)->DeleteLocalRef(env, file_path);
    }
    (*env)->ReleaseIntArrayElements(env, track_positions, track_ids, JNI_ABORT);
}

void JNI(NativeSamplerUnit, nativePlaySample)(JNIEnv *env, jobject self, jlong handle, jint id) {
    Sampler *sampler = POINTER(Sampler, handle);
    (*env)->CallVoidMethod(env, sampler->listener, sampler->on_sample_started, id);
}

void JNI(NativeSamplerUnit, nativeStopSample)(JNIEnv *env, jobject self, jlong handle, jint id) {
    Sampler *sampler = POINTER(Sampler, handle);
    (*env)->CallVoidMethod(env, sampler->listener, sampler->on_sample_stopped, id);
}

jfloat JNI(NativeSamplerUnit, nativeGetDuration)(JNIEnv *env, jobject self, jlong handle, jint id) {
    Sampler *sampler = POINTER(Sampler, handle);
    return id >= 0 && id < sampler->track_count ? sampler->tracks[id].duration : 0;
}

void JNI(NativeSamplerUnit, nativeDestroy)(JNIEnv *env, jobject self, jlong handle) {
    Sampler *sampler = POINTER(Sampler, handle);
    for (jint i = 0; i < sampler->track_count; i++) {
        free(sampler->tracks[i].path);
    }
    free(sampler->tracks);
    (*env)->DeleteGlobalRef(env, sampler->listener);
    free(sampler);
}

/* Sampling synth */

typedef struct {
    jint nb_tracks, nb_notes, max_simultaneous_notes, frame_rate, max_frames_per_cycle;
} SamplingSynth;

jlong JNI(SamplingSynthUnit, nativeInitSamplingSynth)(JNIEnv *env, jobject self, jint nb_tracks,
        jint nb_notes, jint max_simultaneous_notes, jint frame_rate, jint max_frames_per_cycle) {
    SamplingSynth *synth = malloc(sizeof(SamplingSynth));
    *synth = (SamplingSynth) {nb_tracks, nb_notes, max_simultaneous_notes, frame_rate,
                              max_frames_per_cycle};
    return HANDLE(synth);
}

void JNI(SamplingSynthUnit, nativeDestroy)(JNIEnv *env, jobject self, jlong synth) {
    free(POINTER(SamplingSynth, synth));
}

/* Recorder */

typedef struct {
    jint nb_channels, max_frames_per_cycle;
    jfloat frame_rate;
    char *path;
    int recording;
    double started_at, recorded_seconds;
} Recorder;

static double now_seconds(void) {
    struct timespec time;
    clock_gettime(CLOCK_MONOTONIC, &time);
    return time.tv_sec + time.tv_nsec / 1e9;
}

static void put(unsigned char *at, uint32_t value, int size) {
    for (int i = 0; i < size; i++) {
        at[i] = value >> (8 * i);
    }
}

/* Writes the record file: a 44-byte WAV header, then frames of silence. */
static void write_record(Recorder *recorder, uint32_t frames) {
    FILE *file = fopen(recorder->path, "wb");
    if (file == NULL) {
        return;
    }
    uint32_t channels = recorder->nb_channels, rate = recorder->frame_rate;
    uint32_t data_size = frames * channels * 2;
    unsigned char header[44];
    memcpy(header, "RIFF", 4);
    put(header + 4, 36 + data_size, 4);
    memcpy(header + 8, "WAVEfmt ", 8);
    put(header + 16, 16, 4);
    put(header + 20, 1, 2);
    put(header + 22, channels, 2);
    put(header + 24, rate, 4);
    put(header + 28, rate * channels * 2, 4);
    put(header + 32, channels * 2, 2);
    put(header + 34, 16, 2);
    memcpy(header + 36, "data", 4);
    put(header + 40, data_size, 4);
    fwrite(header, 1, sizeof(header), file);
    static const char silence[4096];
    for (uint32_t left = data_size; left > 0;) {
        uint32_t size = left < sizeof(silence) ? left : sizeof(silence);
        fwrite(silence, 1, size, file);
        left -= size;
    }
    fclose(file);
}

static jfloat recorded_seconds(Recorder *recorder) {
    return recorder->recorded_seconds
            + (recorder->recording ? now_seconds() - recorder->started_at : 0);
}

jlong JNI(NativeAudioRecorderUnit, nativeInitAudioRecorder)(JNIEnv *env, jobject self,
        jint nb_channels, jfloat frame_rate, jint max_frames_per_cycle) {
    Recorder *recorder = calloc(1, sizeof(Recorder));
    recorder->nb_channels = nb_channels;
    recorder->frame_rate = frame_rate;
    recorder->max_frames_per_cycle = max_frames_per_cycle;
    return HANDLE(recorder);
}

void JNI(NativeAudioRecorderUnit, nativeCreateRecord)(JNIEnv *env, jobject self, jlong handle,
        jstring recording_path) {
    Recorder *recorder = POINTER(Recorder, handle);
    const char *path = (*env)->GetStringUTFChars(env, recording_path, NULL);
    free(recorder->path);
    recorder->path = strdup(path);
    (*env)->ReleaseStringUTFChars(env, recording_path, path);
    recorder->recording = 0;
    recorder->recorded_seconds = 0;
    write_record(recorder, 0);
}

void JNI(NativeAudioRecorderUnit, nativeStartRecord)(JNIEnv *env, jobject self, jlong handle) {
    Recorder *recorder = POINTER(Recorder, handle);
    recorder->started_at = now_seconds();
    recorder->recording = 1;
}

void JNI(NativeAudioRecorderUnit, nativeStopRecord)(JNIEnv *env, jobject self, jlong handle) {
    Recorder *recorder = POINTER(Recorder, handle);
    recorder->recorded_seconds = recorded_seconds(recorder);
    recorder->recording = 0;
    write_record(recorder, (uint32_t) (recorder->recorded_seconds * recorder->frame_rate));
}

jfloat JNI(NativeAudioRecorderUnit, nativeGetRecordingProgressSeconds)(JNIEnv *env, jobject self,
        jlong handle) {
    return recorded_seconds(POINTER(Recorder, handle));
}

void JNI(NativeAudioRecorderUnit, nativeDeleteRecord)(JNIEnv *env, jobject self, jlong handle) {
    Recorder *recorder = POINTER(Recorder, handle);
    if (recorder->path != NULL) {
        remove(recorder->path);
    }
    recorder->recording = 0;
    recorder->recorded_seconds = 0;
}

void JNI(NativeAudioRecorderUnit, nativeDestroy)(JNIEnv *env, jobject self, jlong handle) {
    Recorder *recorder = POINTER(Recorder, handle);
    free(recorder->path);
    free(recorder);
}
