/*
 * Tracks how many activities of the app are started and reports visibility changes to a listener
 * through Application lifecycle callbacks. onActivityStarted increments a shared counter and
 * onActivityStopped decrements it. Reaching zero posts a delayed Runnable that calls
 * onNoActivityVisible, and a later start cancels it. onActivityVisible fires only for a start seen
 * while the counter is zero. Callbacks arrive only between register and unregister, and unregister
 * also drops a pending notification.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

public class ActivityLifecycleManager {

    /**
     * Grace period of 2000 ms between the last activity stopping and onNoActivityVisible being
     * called.
     */
    private static final long DELAY_BEFORE_PAUSE = TimeUnit.SECONDS.toMillis(2);

    public interface ActivityLifecycleCallbacksListener {
        void onActivityVisible();

        void onNoActivityVisible();
    }

    private final Application application;
    private final ActivityLifecycleCallbacks callbacks;
    private final Runnable runnable;
    private final Handler handler;
    /**
     * Receives both transitions; the constructor rejects null so the callbacks never need to check
     * it.
     */
    private final ActivityLifecycleCallbacksListener listener;
    /**
     * Start the counter to 1 telling we are already in an "Alive activity" step
     */
    private int aliveActivityCounter;

    public ActivityLifecycleManager(
            Context context,
            ActivityLifecycleCallbacksListener listener
    ) {
        if (listener == null) {
            throw new NullPointerException("Listener cannot be null");
        }
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }
        // Lifecycle callbacks can only be registered on the Application, so the application
        // context is cast to it; the cast fails with ClassCastException for any other context
        // type.
        application = (Application) context.getApplicationContext();
        this.listener = listener;
        // The no-argument Handler binds to the Looper of the constructing thread, so the delayed
        // notification runs on that thread, and construction throws on a thread without a Looper.
        this.handler = new Handler();
        runnable = createRunnable();
        callbacks = createCallbacks();
        // Worked example: starting at 1, one activity start then stop gives 2 then 1, so zero is
        // reached only when stops exceed the starts seen since registration by one.
        aliveActivityCounter = 1;
    }

    /**
     * Register or register again
     */
    public void register() {
        // Removing first makes repeated register calls leave exactly one registration; registering
        // twice would count every start and stop twice.
        application.unregisterActivityLifecycleCallbacks(callbacks);
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * Unregister
     */
    public void unregister() {
        application.unregisterActivityLifecycleCallbacks(callbacks);
        // A null token removes every pending message of this handler, including a queued
        // onNoActivityVisible.
        handler.removeCallbacksAndMessages(null);
    }

    @NonNull
    private ActivityLifecycleCallbacks createCallbacks() {
        return new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Nothing to do here
            }

            @Override
            public void onActivityStarted(Activity activity) {
                incrementActivityCounter();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Nothing to do here
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Nothing to do here
            }

            @Override
            public void onActivityStopped(Activity activity) {
                decrementActivityCounter();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                // Nothing to do here
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Nothing to do here
            }
        };
    }

    private void incrementActivityCounter() {
        // Cancels a pending notification so a stop followed by a start within two seconds, such as
        // moving between activities, reports nothing.
        handler.removeCallbacks(runnable);
        // Checked before incrementing, so only the 0 to 1 transition counts as becoming visible.
        if (aliveActivityCounter == 0) {
            listener.onActivityVisible();
        }
        aliveActivityCounter++;
    }

    private void decrementActivityCounter() {
        aliveActivityCounter--;
        // Only the exact transition to zero starts the timer; a count that goes below zero posts
        // nothing.
        if (aliveActivityCounter == 0) {
            startCounter();
        }
    }

    /**
     * Delays the "no activity visible" notification; it is cancelled if an activity starts again in the meantime.
     */
    private void startCounter() {
        handler.postDelayed(runnable, DELAY_BEFORE_PAUSE);
    }

    @NonNull
    private Runnable createRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                listener.onNoActivityVisible();
            }
        };
    }

}
