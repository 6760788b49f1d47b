/*
 * Caches programme schedules per channel vid and per Shanghai-time day. A Runnable from
 * createRequestTask fetches one day through the engine, stores it under the instance lock, and
 * then sends UPDATE_EPG to the handler given in the most recent getInstance call. The peek and
 * lookup methods only read that cache, so they return null until the matching day has been
 * requested and has arrived. The day format is shared, so every parse and format locks it.
 */
package com.brivelia.live.epg;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.live.LiveControllerManager;
import com.brivelia.live.db.Epg;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.player.parse.SoManagerBridge;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Gets the channels' schedules from the engine, one day (yyyyMMdd, Shanghai time) at a time, and
 * keeps them. A day that arrives is announced with LiveControllerManager.UPDATE_EPG (obj: the channel, arg1: the day).
 */
public class EpgManager {
    private static final String TAG = "EpgManager";
    /**
     * One instance per process, holding the application context so no activity is kept alive.
     */
    private static EpgManager instance;

    private final Context context;
    private Handler handler;
    /**
     * SimpleDateFormat is not thread-safe, so parseDay and formatDay lock it.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    // vid -> day -> programmes
    private final HashMap<String, HashMap<String, ArrayList<Epg>>> epgs = new HashMap<>();

    private EpgManager(Context context) {
        this.context = context;
        dayFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    public static synchronized EpgManager getInstance(Context context, Handler handler) {
        if (instance == null) {
            instance = new EpgManager(context.getApplicationContext());
        }
        // Each call replaces the handler, so updates go to the screen that asked last.
        instance.handler = handler;
        return instance;
    }

    public Runnable createRequestTask(final LiveChannel channel, final String date) {
        return new Runnable() {
            @Override
            public void run() {
                ArrayList<Epg> list = request(channel, date);
                // A failed or empty fetch leaves the cache untouched and sends no message.
                if (list == null) {
                    return;
                }
                synchronized (EpgManager.this) {
                    HashMap<String, ArrayList<Epg>> days = epgs.get(channel.vid);
                    if (days == null) {
                        days = new HashMap<>();
                        epgs.put(channel.vid, days);
                    }
                    days.put(date, list);
                }
                // The handler is read once, so a concurrent getInstance cannot change it between
                // the check and the send.
                Handler h = handler;
                if (h != null) {
                    // arg1 carries the yyyyMMdd day as a number, parsed back from the date string.
                    h.sendMessage(h.obtainMessage(LiveControllerManager.UPDATE_EPG, Integer.parseInt(date), 0, channel));
                }
            }
        };
    }

    private ArrayList<Epg> request(LiveChannel channel, String date) {
        try {
            long start = parseDay(date);
            // The window runs from midnight of the day in Shanghai time for 24*3600*1000 =
            // 86,400,000 ms.
            String json = SoManagerBridge.getEpgJson(new JSONObject().put("vid", channel.vid).toString(),
                    String.valueOf(start), String.valueOf(start + 24 * 3600 * 1000L));
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            // An empty "epg" array gives an empty list, which is still stored and announced.
            JSONArray array = new JSONObject(json).getJSONArray("epg");
            ArrayList<Epg> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Epg epg = new Epg();
                epg.vid = channel.vid;
                epg.title = o.optString("title");
                epg.startTime = o.optLong("startTime");
                epg.endTime = o.optLong("endTime");
                // A missing playbackUrl stays null instead of becoming an empty string.
                epg.playbackUrl = o.optString("playbackUrl", null);
                list.add(epg);
            }
            return list;
        } catch (Exception e) {
            LogUtil.e(TAG, "epg of " + channel.vid + " " + date + ": " + e);
            return null;
        }
    }

    private long parseDay(String date) throws java.text.ParseException {
        synchronized (dayFormat) {
            return dayFormat.parse(date).getTime();
        }
    }

    private String formatDay(long time) {
        synchronized (dayFormat) {
            return dayFormat.format(new Date(time));
        }
    }

    /**
     * Returns null when the channel is null, has no days loaded, or lacks that day.
     */
    public synchronized ArrayList<Epg> getEpgsByDate(LiveChannel channel, String date) {
        HashMap<String, ArrayList<Epg>> days = channel == null ? null : epgs.get(channel.vid);
        return days == null ? null : days.get(date);
    }

    public Epg peekCurrentEpg(LiveChannel channel) {
        // Server time is used so the programme on air matches the schedule, not the device clock.
        long now = ServerTime.getTime(context);
        return peekCurrentEpg(channel, formatDay(now), now);
    }

    public Epg peekCurrentEpg(LiveChannel channel, String date, long time) {
        ArrayList<Epg> list = getEpgsByDate(channel, date);
        if (list != null) {
            // The first programme whose [start, end) contains the time wins; end is exclusive, so
            // at a boundary the next programme is chosen.
            for (Epg epg : list) {
                if (epg.getTimeState(time) == 0) {
                    return epg;
                }
            }
        }
        return null;
    }

    public Epg peekNextEpg(LiveChannel channel) {
        long now = ServerTime.getTime(context);
        ArrayList<Epg> list = getEpgsByDate(channel, formatDay(now));
        Epg current = peekCurrentEpg(channel, formatDay(now), now);
        // Epg equality is vid plus start time, so indexOf finds the on-air entry; a null current
        // means list is never dereferenced.
        int i = current == null ? -1 : list.indexOf(current);
        // The next programme comes only from the same day, so the last one of a day has no next.
        return i >= 0 && i + 1 < list.size() ? list.get(i + 1) : null;
    }

    public Epg getEpgByTime(long time, LiveChannel channel) {
        // The day is taken from the time itself, so a past time needs that day already loaded.
        return peekCurrentEpg(channel, formatDay(time), time);
    }
}
