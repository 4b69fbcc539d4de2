/*
 * Stand-in for ExoPlayer 2.9's TrackGroupArray, which no registry here serves: a type only.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
