/*
 * Every public method builds an ordered map of parameters and ends in send. send puts action
 * first, then the parameters in insertion order, then channel, version and time, and posts the GET
 * through ThreadUtil. put leaves out null values, so a missing field is absent from the URL
 * instead of appearing as "null". entryParams and channelParams are the shared builders: entry
 * fields first, then channel and category fields, then play. Nothing is sent while
 * DomainConfig.logUrl is empty.
 */
package com.stats;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.brivelia.dev.common.analytic.MainAnalyticAction;
import com.brivelia.dev.common.analytic.MainAnalyticKey;
import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.dev.common.util.ThreadUtil;
import com.brivelia.dev.common.util.Utils;
import com.brivelia.live.config.DomainConfig;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.live.db.LiveType;
import com.brivelia.net.OkHttpManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The program's event reporter: each event (its action, the MainAnalyticKey fields, the build's channel
 * and version, the server time) goes to {log server}/stats as query parameters of a GET, in the
 * background. A failed report is dropped.
 */
public class StatsReporter {

    /** The daily report that the device is in use. */
    public static void report(Context context) {
        // The daily report has no parameters of its own, only the ones send adds.
        send(context, MainAnalyticAction.ACTION_USER_DAYLY, new LinkedHashMap<String, String>());
    }

    /** An entry path that led to a channel; play is whether it plays (false when it shows a notice). */
    public static void report(Context context, String entry, String entryId, LiveChannel channel, LiveType type, boolean play) {
        send(context, MainAnalyticAction.ACTION_ENTRY, channelParams(entry, entryId, channel, type, play));
    }

    /** A category chosen. */
    public static void report(Context context, String entry, String entryId, LiveType type) {
        Map<String, String> params = entryParams(entry, entryId);
        // Precondition: type must not be null. Unlike channelParams, this reads its fields
        // directly and throws NullPointerException on the caller's thread.
        put(params, MainAnalyticKey.CID, type.id);
        put(params, MainAnalyticKey.NAME, type.name);
        send(context, MainAnalyticAction.ACTION_CLICK_LIVE_TIVE, params);
    }

    public static void reportClick(Context context, String entry, String entryId, LiveChannel channel, LiveType type, boolean play) {
        // Same parameters as the entry report, sent under the click action instead.
        send(context, MainAnalyticAction.ACTION_CLICK, channelParams(entry, entryId, channel, type, play));
    }

    public static void reportClick(Context context, String name) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        put(params, MainAnalyticKey.NAME, name);
        send(context, MainAnalyticAction.ACTION_CLICK, params);
    }

    public static void reportPage(Context context, String page) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        put(params, MainAnalyticKey.NAME, page);
        send(context, MainAnalyticAction.ACTION_PAGE, params);
    }

    public static void reportEvent(Context context, String entry, String entryId, Map<String, String> extras) {
        Map<String, String> params = entryParams(entry, entryId);
        if (extras != null) {
            for (Map.Entry<String, String> e : extras.entrySet()) {
                // Extras go after the entry fields. An extra with an entry field's key replaces
                // that value in its original place, and extras with null values are dropped.
                put(params, e.getKey(), e.getValue());
            }
        }
        send(context, MainAnalyticAction.ACTION_ENTRY, params);
    }

    /** A menu page opened; title is its string resource. */
    public static void reportMenu(Context context, int title) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // getString runs on the caller's thread, so an unknown resource id throws there before
        // anything is sent.
        put(params, MainAnalyticKey.NAME, context.getString(title));
        send(context, MainAnalyticAction.ACTION_SETTING, params);
    }

    /** An option picked on the menu page titled by the string resource. */
    public static void reportMenuItem(Context context, String item, int title) {
        // The page title becomes the entry, with no entry id, and the picked item becomes the
        // name.
        Map<String, String> params = entryParams(context.getString(title), null);
        put(params, MainAnalyticKey.NAME, item);
        send(context, MainAnalyticAction.ACTION_SETTING, params);
    }

    /** How long (ms) a channel was watched. */
    public static void reportPlayTime(Context context, LiveChannel channel, LiveType type, long duration) {
        // Play-time reports carry no entry fields, because put drops the nulls, and always carry
        // play=true.
        Map<String, String> params = channelParams(null, null, channel, type, true);
        // The duration goes out as decimal text, for example 90000 for a minute and a half.
        put(params, "duration", duration);
        send(context, MainAnalyticAction.ACTION_PLAY, params);
    }

    private static Map<String, String> entryParams(String entry, String entryId) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        put(params, MainAnalyticKey.ENTRY, entry);
        put(params, MainAnalyticKey.ENTRY_ID, entryId);
        return params;
    }

    private static Map<String, String> channelParams(String entry, String entryId, LiveChannel channel, LiveType type, boolean play) {
        Map<String, String> params = entryParams(entry, entryId);
        if (channel != null) {
            put(params, MainAnalyticKey.NAME, channel.name);
            put(params, MainAnalyticKey.NAME_ID, channel.vid);
        }
        if (type != null) {
            put(params, MainAnalyticKey.CID, type.id);
            // Here the category name goes under TOPIC, because NAME already holds the channel
            // name. In the category report it goes under NAME.
            put(params, MainAnalyticKey.TOPIC, type.name);
        }
        // A boolean becomes the text "true" or "false".
        put(params, "play", play);
        return params;
    }

    private static void put(Map<String, String> params, String key, Object value) {
        if (value != null) {
            // String.valueOf turns numbers and booleans into text; null values never reach the
            // map.
            params.put(key, String.valueOf(value));
        }
    }

    private static void send(Context context, String action, Map<String, String> params) {
        // The address is checked on each call, so reports begin as soon as it is set.
        if (TextUtils.isEmpty(DomainConfig.logUrl)) {
            return;
        }
        // Uri.Builder encodes each key and value, so "A&B" goes out as A%26B and cannot split the
        // query.
        final Uri.Builder url = Uri.parse(DomainConfig.logUrl + "/stats").buildUpon().appendQueryParameter("action", action);
        for (Map.Entry<String, String> e : params.entrySet()) {
            url.appendQueryParameter(e.getKey(), e.getValue());
        }
        // These three are appended after the event's own parameters. A parameter with the same key
        // is sent twice, not replaced.
        url.appendQueryParameter("channel", Utils.getUmengChannel(context))
                .appendQueryParameter("version", String.valueOf(Utils.getVersionCode(context)))
                .appendQueryParameter("time", String.valueOf(ServerTime.getTime(context)));
        // Only the request runs in the background. The URL is complete before it starts, so time
        // is the moment of the call, not the moment of sending.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The response string is discarded, and no retry is made.
                OkHttpManager.getInstance(null).getString(url.toString());
            }
        });
    }
}
