/*
 * Stand-in for ExoPlayer 2.9's TrackSelectionArray, which no registry here serves: a type only.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
