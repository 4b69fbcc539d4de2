package com.ralvalor.sdk.audioengine.musicgaming;

/**
 * Settings of the sampler unit: how many samples it holds and the channel count of its files.
 */
public class SamplerConfig {

    private final int nbSamplePlayer;
    private final int nbChannelsInput;

    public SamplerConfig(int nbSamplePlayer, int nbChannelsInput) {
        this.nbSamplePlayer = nbSamplePlayer;
        this.nbChannelsInput = nbChannelsInput;
    }

    public int getNbSamplePlayer() {
        return nbSamplePlayer;
    }

    public int getNbChannelsInput() {
        return nbChannelsInput;
    }
}
