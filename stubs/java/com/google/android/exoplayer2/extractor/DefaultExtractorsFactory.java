/*
 * Stand-in for ExoPlayer 2.9's DefaultExtractorsFactory, which no registry here serves: SimpleExoPlayer reads the file itself.
 */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
