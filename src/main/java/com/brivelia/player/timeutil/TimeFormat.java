package com.brivelia.player.timeutil;

import java.util.Locale;

public class TimeFormat {

    /** ms as HH:mm:ss, e.g. 3723000 gives "01:02:03"; below 0 counts as 0. */
    public static String format(long ms) {
        long s = Math.max(0L, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
