package com.brivelia.dev.common.util;

import android.content.Context;

import com.stats.StatsReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry-path reports; they go out through {@link StatsReporter}.
 */
public class ReportUtil {

    public static void report(Context context, String entry) {
        StatsReporter.reportEvent(context, entry, entry, null);
    }

    public static void reportClick(Context context, String name) {
        StatsReporter.reportClick(context, name);
    }

    /** An ad shown at an entry: its title and its picture or target URL. */
    public static void reportShow(Context context, String entry, String title, String url) {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("title", title);
        extras.put("url", url);
        StatsReporter.reportEvent(context, entry, entry, extras);
    }
}
