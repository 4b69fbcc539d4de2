package com.ralvalor.sdk.player;

/**
 * A music player: loads one file, plays it and reports its states to one listener. Times are in
 * milliseconds.
 */
public interface Player {

    int getAudioSessionId();

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    void load(String filePath);

    void play();

    void pause();

    void stop();

    void release();

    void setVolume(float volume);

    float getVolume();

    void setSpeed(float speed);

    float getSpeed();

    void setPitch(float pitch);

    float getPitch();

    void setRepeating(boolean repeat);

    boolean isRepeating();

    /**
     * @return false when the duration is not known yet and nothing was done.
     */
    boolean seek(long timeToSeek);

    void registerListener(PlayerListener listener);

    void unregisterListener(PlayerListener listener);

    interface PlayerListener {

        void onLoadingStateChanged(boolean isLoading);

        void onPlayingStateChanged(boolean isPlaying);

        void onEndOfFileReached();
    }
}
