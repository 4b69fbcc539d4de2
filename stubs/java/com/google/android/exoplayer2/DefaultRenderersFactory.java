/*
 * Stand-in for ExoPlayer 2.9's DefaultRenderersFactory, which no registry here serves: it makes no renderer.
 */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    public static final int EXTENSION_RENDERER_MODE_OFF = 0;

    public DefaultRenderersFactory(Context context, int extensionRendererMode) {
    }
}
