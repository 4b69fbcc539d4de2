/*
 * Stand-in for ExoPlayer 2.9's ExoPlaybackException, which no registry here serves: an error of the source.
 */
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
