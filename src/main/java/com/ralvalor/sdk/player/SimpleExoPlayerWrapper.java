/*
 * Adapts an ExoPlayer instance to the Player interface used by the SDK. load builds an extractor
 * media source from a URI through the injected data source factory and prepares the player. play
 * and pause only toggle playWhenReady, so they do not set the playing flag; the ExoPlayer event
 * listener installed by the constructor derives it instead. That listener is the single point that
 * updates isPlayingInternal and forwards loading, playing and end-of-file events to the one
 * registered PlayerListener. Positions, durations and seeks are in milliseconds.
 */
package com.ralvalor.sdk.player;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;

class SimpleExoPlayerWrapper implements Player {

    /**
     * Every Player call is forwarded to this instance, and release() frees it.
     */
    private final SimpleExoPlayer simpleExoPlayer;
    private final DataSource.Factory dataSourceFactory;
    /* exoplayer does not provide a isPlaying() method,
     * therefore we have to store an internal state to simulate it
     */
    private boolean isPlayingInternal = false;
    /**
     * Only one listener is held: registering replaces the previous one, and while it is null
     * events are dropped.
     */
    @Nullable
    private PlayerListener playerListener = null;


    SimpleExoPlayerWrapper(SimpleExoPlayer simpleExoPlayer,
                           DataSource.Factory dataSourceFactory) {
        this.simpleExoPlayer = simpleExoPlayer;
        this.dataSourceFactory = dataSourceFactory;
        // keep our own member in sync with the exoplayer internal state.
        this.simpleExoPlayer.addListener(createExoPlayerEventListener());
    }

    @Override
    public int getAudioSessionId() {
        return simpleExoPlayer.getAudioSessionId();
    }

    @Override
    public boolean isPlaying() {
        // Reflects the last READY, ENDED or IDLE state seen by the event listener, so it lags
        // behind play() and pause() until ExoPlayer reports the new state.
        return isPlayingInternal;
    }

    @Override
    public long getDuration() {
        // In milliseconds; ExoPlayer reports C.TIME_UNSET, a negative value, while the duration is
        // not yet known, and seek() relies on that.
        return simpleExoPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        // Milliseconds; MultiPlayerUnit divides this by 1000 to expose seconds.
        return simpleExoPlayer.getCurrentPosition();
    }

    @Override
    public void load(String filePath) {
        Uri uri = Uri.parse(filePath);
        // The null handler and listener mean the media source reports no events of its own, so
        // loading progress reaches the listener only through the player's onLoadingChanged.
        ExtractorMediaSource mediaSource =
                new ExtractorMediaSource(uri,
                        dataSourceFactory,
                        new DefaultExtractorsFactory(),
                        null,
                        null);
        // calling prepare will start loading the file immediately
        simpleExoPlayer.prepare(mediaSource);
    }

    @Override
    public void play() {
        // Playback begins once the player is READY; if the file is still loading, it starts on its
        // own when loading completes.
        simpleExoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        simpleExoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void stop() {
        // exoplayer stop() is the same as pause(), except that it stops the loader and resets the position to 0
        simpleExoPlayer.stop();
    }

    @Override
    public void release() {
        // After release the ExoPlayer instance cannot be prepared or played again, so this wrapper
        // must not be used afterwards.
        simpleExoPlayer.release();
    }

    @Override
    public void setVolume(float volume) {
        simpleExoPlayer.setVolume(volume);
    }

    @Override
    public float getVolume() {
        return simpleExoPlayer.getVolume();
    }

    @Override
    public void setSpeed(float speed) {
        // keeps the current pitch
        PlaybackParameters playbackParameters = new PlaybackParameters(speed, simpleExoPlayer.getPlaybackParameters().pitch);
        simpleExoPlayer.setPlaybackParameters(playbackParameters);
    }

    @Override
    public float getSpeed() {
        return simpleExoPlayer.getPlaybackParameters().speed;
    }

    @Override
    public void setPitch(float pitch) {
        // Mirrors setSpeed: the current speed is copied so that only the pitch changes.
        PlaybackParameters playbackParameters = new PlaybackParameters(simpleExoPlayer.getPlaybackParameters().speed, pitch);
        simpleExoPlayer.setPlaybackParameters(playbackParameters);
    }

    @Override
    public float getPitch() {
        return simpleExoPlayer.getPlaybackParameters().pitch;
    }

    @Override
    public void setRepeating(boolean repeat) {
        // REPEAT_MODE_ONE loops the current item indefinitely, so the player does not reach
        // STATE_ENDED while repeating.
        simpleExoPlayer.setRepeatMode(repeat
                ? com.google.android.exoplayer2.Player.REPEAT_MODE_ONE
                : com.google.android.exoplayer2.Player.REPEAT_MODE_OFF);
    }

    @Override
    public boolean isRepeating() {
        // Any mode other than OFF counts as repeating.
        return simpleExoPlayer.getRepeatMode() != com.google.android.exoplayer2.Player.REPEAT_MODE_OFF;
    }

    @Override
    public boolean seek(long timeToSeek) {
        long duration = getDuration();
        // A negative duration means it is unknown, for example before anything is loaded, so the
        // seek is refused and false is returned.
        if (duration < 0) {
            return false;
        }
        // Clamps into [0, duration]: for a 180000 ms track, 200000 becomes 180000 and -500 becomes
        // 0.
        long timeToSeekClamped = Math.min(Math.max(0, timeToSeek), duration);
        simpleExoPlayer.seekTo(timeToSeekClamped);
        return true;
    }

    /**
     * Set the music engine listener to be warned by musicEngine playing and loading states
     *
     * @param listener the player listener
     */
    @Override
    public void registerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    @Override
    public void unregisterListener(PlayerListener listener) {
        // Clears the slot whatever listener is passed, since only one can be registered.
        this.playerListener = null;
    }

    private com.google.android.exoplayer2.Player.EventListener createExoPlayerEventListener() {
        return new com.google.android.exoplayer2.Player.EventListener() {
            // unused callbacks:
            @Override
            public void onTracksChanged(
                    TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {
            }

            // used callbacks:
            @Override
            public void onLoadingChanged(boolean isLoading) {
                // Forwards raw loading changes; no deduplication is done here.
                if (playerListener != null) {
                    playerListener.onLoadingStateChanged(isLoading);
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // isPlayingInternal changes only in READY, ENDED and IDLE. During BUFFERING it keeps
                // its last value, so a stalled playback still reads as playing.
                switch (playbackState) {
                    case com.google.android.exoplayer2.Player.STATE_READY:
                        // Example: the player is paused (false) and play() makes playWhenReady
                        // true, so the READY callback sees a change and reports true. A READY that
                        // follows BUFFERING with the same flag reports nothing.
                        boolean hasPlayingStateChanged = (isPlayingInternal != playWhenReady);
                        isPlayingInternal = playWhenReady;
                        if (hasPlayingStateChanged && playerListener != null) {
                            playerListener.onPlayingStateChanged(isPlayingInternal);
                        }
                        break;
                    case com.google.android.exoplayer2.Player.STATE_ENDED:
                        // Reaching the end clears the flag. The playing change is reported only if
                        // it was playing, but onEndOfFileReached is always sent to a registered
                        // listener.
                        boolean hasPlayingStateChangedOnEnd = isPlayingInternal;
                        isPlayingInternal = false;
                        if (playerListener != null) {
                            if (hasPlayingStateChangedOnEnd) {
                                playerListener.onPlayingStateChanged(isPlayingInternal);
                            }
                            playerListener.onEndOfFileReached();
                        }
                        break;
                    case com.google.android.exoplayer2.Player.STATE_IDLE:
                        // stop() and errors leave the player idle, which is not playing.
                        boolean hasPlayingStateChangedOnIdle = isPlayingInternal;
                        isPlayingInternal = false;
                        if (hasPlayingStateChangedOnIdle && playerListener != null) {
                            playerListener.onPlayingStateChanged(isPlayingInternal);
                        }
                        break;
                    case com.google.android.exoplayer2.Player.STATE_BUFFERING:
                    default:
                        // nothing to do here
                }
            }
        };
    }
}
