package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.9's DataSource, which no registry here serves: a type only.
 */
public interface DataSource {

    interface Factory {
    }
}
