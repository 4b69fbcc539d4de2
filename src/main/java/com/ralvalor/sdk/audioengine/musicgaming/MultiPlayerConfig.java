package com.ralvalor.sdk.audioengine.musicgaming;

/**
 * Settings of the multi-player unit: how many independent players it makes.
 */
public class MultiPlayerConfig {

    private final int numberPlayers;

    public MultiPlayerConfig(int numberPlayers) {
        this.numberPlayers = numberPlayers;
    }

    public int getNumberPlayers() {
        return numberPlayers;
    }
}
