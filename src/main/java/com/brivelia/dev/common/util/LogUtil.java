/*
 * Writes info and error lines to the Android log, under the tag "live" unless the caller gives
 * one.
 */
package com.brivelia.dev.common.util;

import android.util.Log;

/**
 * The program's log: a thin wrapper over {@link Log}.
 */
public class LogUtil {

    private static final String TAG = "live";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into "null" rather than failing.
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
