/*
 * Immutable pair of synth settings read back through its getters: a track count and a cap on
 * simultaneous notes, as the names say, such as 2 tracks and 8 notes.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

/**
 * Settings of the sampling synth unit.
 */
public class SamplingSynthConfig {

    private final int numberTracks;
    private final int maxNumberSimultaneousNotes;

    public SamplingSynthConfig(int numberTracks, int maxNumberSimultaneousNotes) {
        this.numberTracks = numberTracks;
        this.maxNumberSimultaneousNotes = maxNumberSimultaneousNotes;
    }

    public int getNumberTracks() {
        return numberTracks;
    }

    public int getMaxNumberSimultaneousNotes() {
        return maxNumberSimultaneousNotes;
    }
}
