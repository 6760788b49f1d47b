/*
 * Posts runnables to one Handler on the main looper. execute and post always queue the runnable;
 * runOnUiThread runs it at once when the caller is already on the main thread.
 */
package com.brivelia.dev.common.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the runnables of network callbacks on the main thread, where they may touch views.
 */
public class HttpExecutor {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void postTask(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    /**
     * Cancels a pending runnable only when given the same instance that was posted.
     */
    public static void removeTask(Runnable runnable) {
        MAIN.removeCallbacks(runnable);
    }
}
