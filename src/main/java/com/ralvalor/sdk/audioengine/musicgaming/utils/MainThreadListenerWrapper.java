/*
 * Forwards sampler callbacks to a wrapped listener on the main thread, whatever thread invokes
 * them. Each callback becomes a Message whose what field names the event and whose arg1 carries
 * the sample id. The Message is queued on a Handler bound to the main Looper, whose handleMessage
 * decodes it and calls the matching method. Because the Handler queue is FIFO, events posted from
 * one thread arrive in the order they were sent.
 */
package com.ralvalor.sdk.audioengine.musicgaming.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvalor.sdk.audioengine.musicgaming.SamplerUnit;

/**
 * This listener is a wrapper which forwards the sampler unit listener calls
 * to the wrapped listener on the main thread.
 */
public class MainThreadListenerWrapper implements SamplerUnit.Listener {

    private static final int WHAT_SAMPLE_STARTED = 0x01;
    private static final int WHAT_SAMPLE_STOPPED = 0x02;

    private final SamplerUnit.Listener wrappedListener;
    private final Handler mainThreadHandler;

    public MainThreadListenerWrapper(SamplerUnit.Listener listener) {
        wrappedListener = listener;
        mainThreadHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                final int what = msg.what;
                final int sampleId = msg.arg1;
                switch (what) {
                    case WHAT_SAMPLE_STARTED:
                        wrappedListener.onSampleStarted(sampleId);
                        break;
                    case WHAT_SAMPLE_STOPPED:
                        wrappedListener.onSampleStopped(sampleId);
                        break;
                    default:
                        // Only the two codes above are ever posted by this class, so this branch
                        // is reached only by a message sent with some other what.
                        throw new IllegalArgumentException(
                                "Unsupported what message. Found: " + what);
                }
            }
        };
    }

    @Override
    public void onSampleStarted(int sampleId) {
        Message message = mainThreadHandler.obtainMessage(WHAT_SAMPLE_STARTED, sampleId, -1);
        mainThreadHandler.sendMessage(message);
    }

    @Override
    public void onSampleStopped(int sampleId) {
        Message message = mainThreadHandler.obtainMessage(WHAT_SAMPLE_STOPPED, sampleId, -1);
        mainThreadHandler.sendMessage(message);
    }
}
