package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.9's Timeline, which no registry here serves: a type only.
 */
public abstract class Timeline {
}
