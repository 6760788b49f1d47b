/*
 * Hands background work to one process-wide thread pool shared by every caller.
 */
package com.brivelia.dev.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread.
 */
public class ThreadUtil {

    /**
     * A cached pool reuses idle threads and starts new ones when all are busy, with no upper
     * bound.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
