/*
 * Stand-in for ExoPlayer 2.9's DefaultTrackSelector, which no registry here serves: it selects nothing.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
