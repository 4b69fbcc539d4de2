/*
 * Stand-in for ExoPlayer 2.9's DefaultDataSourceFactory, which no registry here serves: SimpleExoPlayer reads the file itself.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
