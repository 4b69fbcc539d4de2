/*
 * Stand-in for ExoPlayer 2.9's DataSource, which no registry here serves: a type only.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
