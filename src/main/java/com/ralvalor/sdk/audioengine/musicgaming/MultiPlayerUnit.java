package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;

import androidx.annotation.FloatRange;

import com.ralvalor.sdk.player.Player;
import com.ralvalor.sdk.player.PlayerProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The player unit proposal several independent native music players.
 * The main goal of this player unit is to be a simple and basic music player with listeners which will be managed by the engine.
 * It's loading on demand when calling load for the correspondent player id.
 */
public class MultiPlayerUnit {

    /**
     * Indexed by player id: a valid id is 0 to nbPlayers - 1. Any other id makes List.get throw
     * IndexOutOfBoundsException in every method below.
     */
    private final List<Player> players;
    /**
     * Shares indices with players. destroy needs the exact listener instance registered on each
     * player to unregister it.
     */
    private final List<Player.PlayerListener> playerListeners;
    /**
     * One listener serves all players. It is read when each event fires, so it may be set or
     * replaced after construction, and events are dropped while it is null.
     */
    private Listener listener;

    /**
     * Player unit constructor.
     *
     * @param context               the activity main context.
     * @param nbPlayers             the number of players to generate
     */
    MultiPlayerUnit(Context context,

                    int nbPlayers) {
        // A negative nbPlayers makes ArrayList throw IllegalArgumentException. Zero gives a unit
        // with no usable ids.
        players = new ArrayList<>(nbPlayers);
        playerListeners = new ArrayList<>(nbPlayers);
        for (int idx = 0; idx < nbPlayers; idx++) {
            // The listener captures idx, so events from this player carry the same id the caller
            // uses to address it.
            Player.PlayerListener playerListener = createPlayerListener(idx);
            Player player = PlayerProvider.create(context);
            player.registerListener(playerListener);
            playerListeners.add(playerListener);
            players.add(player);
        }
    }

    /**
     * Loads a new music for the specific player id.
     * Note that calling this function, resets the playing music for this specific player.
     *
     * @param playerId              the player id on which load the music.
     * @param filePath              the absolute path music file path to load.
     */
    public void loadMusic(int playerId,

                          String filePath) {
        players.get(playerId).load(filePath);
    }

    /**
     * Starts playing the loaded music until pause is called.
     *
     * @param playerId              the player id to call the play action on.
     */
    public void playMusic(int playerId) {
        players.get(playerId).play();
    }

    /**
     * Pause the current playing music.
     * Music can be played again after pause was called.
     *
     * @param playerId              the player id to call the pause action on.
     */
    public void pauseMusic(int playerId) {
        players.get(playerId).pause();
    }

    /**
     * Stops playing and reset music.
     *
     * @param playerId              the player id to call the stop action on.
     */
    public void stopMusic(int playerId) {
        players.get(playerId).stop();
    }

    /**
     * Checks if the player is currently playing a sound.
     *
     * @param playerId      the player id to check for playing.
     * @return true if the player is currently playing, false elsewhere.
     */
    public boolean isPlaying(int playerId) {
        return players.get(playerId).isPlaying();
    }

    /**
     * Gets the number of players managed by this unit.
     *
     * @return the number of player
     */
    public int getNumberOfPlayers() {
        return players.size();
    }

    /**
     * Sets the volume of the current song.
     * Should be in the [0;1] range.
     *
     * @param playerId the player id on which the volume should be set.
     * @param volume volume to apply
     */
    public void setVolume(int playerId,

                          @FloatRange(from = 0.0, to = 1.0) float volume) {
        players.get(playerId).setVolume(volume);
    }

    /**
     * Gets the current volume.
     *
     * @param playerId the player id to get the volume on.
     * @return volume currently set.
     */
    public @FloatRange(from = 0.0, to = 1.0) float getVolume(int playerId) {
        return players.get(playerId).getVolume();
    }

    /**
     * Sets the speed of the current song.
     *
     * @param playerId the player id on which the speed should be set.
     * @param speed    speed to apply
     */
    public void setSpeed(int playerId, float speed) {
        players.get(playerId).setSpeed(speed);
    }

    /**
     * Gets the current speed.
     *
     * @param playerId the player id to get the speed on.
     * @return speed currently set.
     */
    public float getSpeed(int playerId) {
        return players.get(playerId).getSpeed();
    }

    /**
     * Is the current playing song repeating.
     * @param playerId the player id to get the repeat mode on.
     * @return is the current song repeating
     */
    public boolean isRepeat(int playerId) {
        return players.get(playerId).isRepeating();
    }

    /**
     * Sets the music repeat mode for the specific player.
     *
     * @param playerId the player id on which the repeat mode should be set.
     * @param repeat if the current playing song should repeat or not
     */
    public void setRepeat(int playerId, boolean repeat) {
        players.get(playerId).setRepeating(repeat);
    }

    /**
     * Current position in the current track
     * @param playerId the player id to get the position of the current track
     * @return the position in seconds
     */
    public double getPosition(int playerId) {
        // Milliseconds to seconds, e.g. 1500 ms gives 1.5.
        return players.get(playerId).getCurrentPosition() / 1000.0;
    }

    /**
     * Maximum duration for the current track
     * @param playerId the player id to get the duration of the current track
     * @return the duration in seconds
     */
    public double getDuration(int playerId) {
        // While the duration is not yet known the player reports a negative value, so this result
        // is negative too. A known 180000 ms gives 180.0.
        return players.get(playerId).getDuration() / 1000.0;
    }

    /**
     * Seek at a position in seconds.
     * @param playerId the player id on which the track position should be changed.
     * @param seconds position in seconds to seek
     */
    public void seek(int playerId,

                     float seconds) {
        // Seconds to milliseconds, truncated: 2.5 gives 2500. The player clamps the time to [0,
        // duration] and skips the seek while the duration is unknown. Its boolean result is not
        // passed on here.
        players.get(playerId).seek((long) (seconds * 1000.0));
    }

    /**
     * Set the player unit listener to be warned when playing state change, loading state change or when the file end is reached
     * @param listener the player unit listener to be warned
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Unregisters before stopping, so state events raised by stop are not forwarded. Afterwards
     * both lists are empty and every call taking a player id throws.
     */
    void destroy() {
        for (int i = 0; i < players.size(); i++) {
            Player.PlayerListener playerListener = playerListeners.get(i);
            Player player = players.get(i);
            player.unregisterListener(playerListener);
            player.stop();
        }
        playerListeners.clear();
        players.clear();
        listener = null;
    }

    /**
     * Each callback reads the listener field when it fires, not when it is created, so it follows
     * later setListener calls.
     */
    private Player.PlayerListener createPlayerListener(final int playerId) {
        return new Player.PlayerListener() {
            @Override
            public void onLoadingStateChanged(boolean isLoading) {
                if (listener != null) {
                    listener.onLoadingStateChanged(playerId, isLoading);
                }
            }

            @Override
            public void onPlayingStateChanged(boolean isPlaying) {
                if (listener != null) {
                    listener.onPlayingStateChanged(playerId, isPlaying);
                }
            }

            @Override
            public void onEndOfFileReached() {
                if (listener != null) {
                    listener.onEndOfFileReached(playerId);
                }
            }
        };
    }

    /**
     * An interface used to listen to player state changes.
     */
    public interface Listener {

        /**
         * Triggered when loading state changes.
         *
         * @param playerId the player id which loading state has changed
         * @param isLoading the new loading state
         */
        void onLoadingStateChanged(int playerId, boolean isLoading);

        /**
         * Triggered when playing state changes.
         *
         * @param playerId the player id which playing state has changed
         * @param isPlaying the new playing state
         */
        void onPlayingStateChanged(int playerId, boolean isPlaying);

        /**
         * Triggered when the player reaches the end of the file.
         * @param playerId the player id which reached the end of the file
         */
        void onEndOfFileReached(int playerId);
    }
}
