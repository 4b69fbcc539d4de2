package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.9's DefaultTrackSelector, which no registry here serves: it selects nothing.
 */
public class DefaultTrackSelector {
}
