/*
 * Keeps the digital TV channel list in memory and mirrors it as JSON in private preferences,
 * loading it once at construction and rewriting it after each change. A scan runs on the shared
 * thread pool, replaces the whole list under the store's lock, and then posts a result toast to
 * the UI thread. Playing or switching a channel tunes the device tuner from the channel's url, and
 * leaving or stopping halts it.
 */
package com.brivelia.live.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.brivelia.dev.common.http.HttpExecutor;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ThreadUtil;
import com.brivelia.dev.common.widget.Toast;
import com.brivelia.live.db.LiveChannel;
import com.dtv.tuner.DtvTuner;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The digital TV channels: found by a scan of the device's tuner and kept in the "dtv_channels"
 * preferences. The tuner plays them on its own video plane while the player is stopped. Each
 * channel's url is dtv://frequency/serviceId.
 */
public class DtvChannelStore extends ChannelStore {
    private static final String TAG = "DtvChannelStore";

    private final Context context;
    private final DtvTuner tuner;
    private final ArrayList<LiveChannel> channels = new ArrayList<>();

    /** The store of this device's tuner, or null when it has none. */
    public static DtvChannelStore create(Context context) {
        // Without a tuner no store exists, so callers must handle a null store.
        DtvTuner tuner = DtvTuner.open(context);
        return tuner == null ? null : new DtvChannelStore(context, tuner);
    }

    private DtvChannelStore(Context context, DtvTuner tuner) {
        this.context = context;
        this.tuner = tuner;
        try {
            // The stored value is a JSON array of [name, url] pairs; a missing key reads as "[]"
            // and gives an empty list.
            JSONArray list = new JSONArray(prefs().getString("channels", "[]"));
            for (int i = 0; i < list.length(); i++) {
                channels.add(toChannel(list.getJSONArray(i).getString(0), list.getJSONArray(i).getString(1)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("dtv_channels", Context.MODE_PRIVATE);
    }

    private static LiveChannel toChannel(String name, String url) {
        LiveChannel channel = new LiveChannel();
        channel.vid = url;
        channel.name = name;
        channel.urls = new String[]{url};
        channel.types = new ArrayList<>();
        channel.isDtv = true;
        return channel;
    }

    /**
     * The whole list is rewritten on every change; apply() saves to disk asynchronously. It is
     * synchronized because the scan thread also calls it.
     */
    private synchronized void write() {
        JSONArray list = new JSONArray();
        for (LiveChannel channel : channels) {
            list.put(new JSONArray().put(channel.name).put(channel.urls[0]));
        }
        prefs().edit().putString("channels", list.toString()).apply();
    }

    @Override
    public synchronized void clearChannels() {
        channels.clear();
        write();
    }

    @Override
    public synchronized ArrayList<LiveChannel> getChannels() {
        // Callers get a copy, so a scan replacing the list cannot disturb a caller iterating over
        // it.
        return new ArrayList<>(channels);
    }

    @Override
    public synchronized void saveChannel(LiveChannel channel) {
        // A channel already present by equals is skipped without a write.
        if (!channels.contains(channel)) {
            channels.add(channel);
            write();
        }
    }

    @Override
    public synchronized void removeChannel(LiveChannel channel) {
        channels.remove(channel);
        write();
    }

    /** Scans off the UI thread; the channels found replace the stored ones. */
    @Override
    public void search() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Results are gathered before the lock is taken, so the slow scan never blocks
                // readers of the list.
                final ArrayList<LiveChannel> found = new ArrayList<>();
                for (DtvTuner.Service service : tuner.scan()) {
                    found.add(toChannel(service.name, "dtv://" + service.frequency + "/" + service.serviceId));
                }
                synchronized (DtvChannelStore.this) {
                    channels.clear();
                    channels.addAll(found);
                    write();
                }
                // A toast must be shown from the UI thread; the message reports either the channel
                // count or that none were found.
                HttpExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, found.isEmpty() ? "未搜索到数字电视频道" : "搜索到" + found.size() + "个数字电视频道").show();
                    }
                });
            }
        });
    }

    @Override
    public void playDtv(LiveChannel channel) {
        // Playing and switching both just tune the tuner.
        switchDtv(channel);
    }

    @Override
    public void switchDtv(LiveChannel channel) {
        Uri uri = Uri.parse(channel.urls[0]);
        boolean ok = tuner.tune(Integer.parseInt(uri.getHost()), Integer.parseInt(uri.getLastPathSegment()));
        LogUtil.i(TAG, "tune " + channel.name + " -> " + ok);
    }

    @Override
    public void leaveDtv() {
        // Leaving digital TV and stopping both halt the tuner.
        tuner.stop();
    }

    @Override
    public void stop() {
        tuner.stop();
    }
}
