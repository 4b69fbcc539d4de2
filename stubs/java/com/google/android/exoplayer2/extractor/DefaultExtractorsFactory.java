package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer 2.9's DefaultExtractorsFactory, which no registry here serves: SimpleExoPlayer reads the file itself.
 */
public final class DefaultExtractorsFactory {
}
