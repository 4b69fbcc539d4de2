/*
 * Builds a Player backed by ExoPlayer from two parts. One is a SimpleExoPlayer with extension
 * renderers switched off, so it uses only the built-in renderers, and a default track selector.
 * The other is a data source factory whose user agent is derived from "MusicPlayer". Both go to
 * SimpleExoPlayerWrapper, which reads every loaded file through that factory. Each call returns a
 * new, independent player.
 */
package com.ralvalor.sdk.player;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class PlayerProvider {

    public static Player create(Context context) {
        SimpleExoPlayer exoPlayer =
                ExoPlayerFactory.newSimpleInstance(
                        context,
                        new DefaultRenderersFactory(context, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF),
                        new DefaultTrackSelector());

        DefaultDataSourceFactory musicDataSourceFactory =
                new DefaultDataSourceFactory(
                        context,
                        Util.getUserAgent(context, "MusicPlayer"));
        return new SimpleExoPlayerWrapper(exoPlayer, musicDataSourceFactory);
    }
}
