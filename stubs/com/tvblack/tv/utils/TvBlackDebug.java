package com.tvblack.tv.utils;

/**
 * Stand-in for the tvblack ad SDK's debug switch: no ad service is reached here, so there is nothing to log.
 */
public class TvBlackDebug {

    public static void setDebug(boolean on) {
    }
}
