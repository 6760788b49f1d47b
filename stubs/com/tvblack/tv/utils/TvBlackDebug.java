package com.tvblack.tv.utils;

/**
 * Stand-in for the tvblack ad SDK's debug switch.
 */
public class TvBlackDebug {
    public static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }
}
