/*
 * Stand-in for ExoPlayer 2.9's SimpleExoPlayer, which no registry here serves: it renders no
 * sound. prepare reads the duration of a 16-bit PCM WAV file; while ready and playing, the
 * position follows SystemClock times the speed. Events reach the listeners on the Looper of the
 * thread that created the player.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {

    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Handler handler = new Handler(Looper.myLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final int audioSessionId;
    private final Runnable endOfFileRunnable = new Runnable() {
        @Override
        public void run() {
            onEndOfFile();
        }
    };
    private int playbackState = Player.STATE_IDLE;
    private boolean playWhenReady;
    private long duration = TIME_UNSET;
    /**
     * The position at clockTime; while ready and playing the position goes on from there.
     */
    private long position;
    private long clockTime;
    private float volume = 1f;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f, 1f);
    private int repeatMode = Player.REPEAT_MODE_OFF;

    SimpleExoPlayer(Context context) {
        // Each player has a session of its own, as ExoPlayer's audio renderer asks for one.
        audioSessionId = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).generateAudioSessionId();
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(ExtractorMediaSource mediaSource) {
        // Reads the file at once on this thread and goes from IDLE straight to READY, where
        // ExoPlayer loads on its playback thread and passes through BUFFERING.
        post(new Event() {
            @Override
            public void send(Player.EventListener listener) {
                listener.onLoadingChanged(true);
            }
        });
        updatePosition(0);
        playbackState = Player.STATE_IDLE;
        try {
            duration = readWavDuration(new File(mediaSource.getUri().getPath()));
        } catch (IOException | RuntimeException exception) {
            duration = TIME_UNSET;
            final ExoPlaybackException error = new ExoPlaybackException(exception);
            post(new Event() {
                @Override
                public void send(Player.EventListener listener) {
                    listener.onPlayerError(error);
                }
            });
        }
        post(new Event() {
            @Override
            public void send(Player.EventListener listener) {
                listener.onLoadingChanged(false);
            }
        });
        setPlaybackState(duration == TIME_UNSET ? Player.STATE_IDLE : Player.STATE_READY);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        updatePosition(getCurrentPosition());
        this.playWhenReady = playWhenReady;
        setPlaybackState(playbackState);
    }

    public void stop() {
        updatePosition(0);
        setPlaybackState(Player.STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    public void seekTo(long positionMs) {
        updatePosition(positionMs);
        setPlaybackState(playbackState == Player.STATE_ENDED ? Player.STATE_READY : playbackState);
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        if (!isAdvancing()) {
            return position;
        }
        long elapsed = (long) ((SystemClock.elapsedRealtime() - clockTime) * playbackParameters.speed);
        return Math.min(duration, position + elapsed);
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * No onPlaybackParametersChanged is posted, though ExoPlayer tells its listeners of new
     * parameters.
     */
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        updatePosition(getCurrentPosition());
        this.playbackParameters = playbackParameters;
        scheduleEndOfFile();
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    public void setRepeatMode(int repeatMode) {
        // No onRepeatModeChanged is posted, though ExoPlayer sends one to its listeners.
        this.repeatMode = repeatMode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    private boolean isAdvancing() {
        return playbackState == Player.STATE_READY && playWhenReady;
    }

    private void updatePosition(long position) {
        this.position = position;
        clockTime = SystemClock.elapsedRealtime();
    }

    private void setPlaybackState(final int playbackState) {
        this.playbackState = playbackState;
        final boolean playWhenReady = this.playWhenReady;
        // Posted even when neither playWhenReady nor the state changed, as on a seek that keeps
        // the state; ExoPlayer reports only changes.
        post(new Event() {
            @Override
            public void send(Player.EventListener listener) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        });
        scheduleEndOfFile();
    }

    private void scheduleEndOfFile() {
        handler.removeCallbacks(endOfFileRunnable);
        if (isAdvancing()) {
            long delay = (long) Math.ceil((duration - position) / playbackParameters.speed);
            handler.postDelayed(endOfFileRunnable, delay);
        }
    }

    private void onEndOfFile() {
        if (repeatMode == Player.REPEAT_MODE_OFF) {
            updatePosition(duration);
            setPlaybackState(Player.STATE_ENDED);
        } else {
            // Restarts with no onPositionDiscontinuity, which ExoPlayer sends on each repeat.
            updatePosition(0);
            scheduleEndOfFile();
        }
    }

    private void post(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    event.send(listener);
                }
            }
        });
    }

    /**
     * Reads the fmt and data chunks of a 16-bit PCM WAV file; its duration in milliseconds.
     */
    private static long readWavDuration(File file) throws IOException {
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.getInt(0) != 0x46464952 || wav.getInt(8) != 0x45564157) {
            throw new IOException("Not a WAV file: " + file);
        }
        int bytesPerSecond = 0;
        for (int chunk = 12; chunk + 8 <= wav.limit(); chunk += 8 + wav.getInt(chunk + 4)) {
            int id = wav.getInt(chunk);
            if (id == 0x20746d66) {
                bytesPerSecond = wav.getInt(chunk + 16);
            } else if (id == 0x61746164 && bytesPerSecond > 0) {
                return wav.getInt(chunk + 4) * 1000L / bytesPerSecond;
            }
        }
        throw new IOException("No PCM data in " + file);
    }

    private interface Event {
        void send(Player.EventListener listener);
    }
}
