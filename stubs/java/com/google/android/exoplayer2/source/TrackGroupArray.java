package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer 2.9's TrackGroupArray, which no registry here serves: a type only.
 */
public final class TrackGroupArray {
}
