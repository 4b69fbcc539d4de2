package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2.9's TrackSelectionArray, which no registry here serves: a type only.
 */
public final class TrackSelectionArray {
}
