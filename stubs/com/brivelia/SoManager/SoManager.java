package com.brivelia.SoManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.brivelia.live.config.DomainConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the maker's native SoManager engine: the object SoManagerBridge calls by reflection
 * (public methods under the bridge's names) and SoManagerUtil's statics use. It answers from the
 * configuration the down server serves ({@code {down}/config.json}) and from its inputs; share codes,
 * favourites of pushed channels and the chosen stream line are kept in its own preferences, and its
 * reports go to the log server ({@code {log}/report/...}).
 */
public class SoManager {
    private static final String TAG = "SoManager";
    private static final String VERSION = "stub-1.0";

    private final Context context;
    private final JSONObject config;
    private final SharedPreferences prefs;
    private final ExecutorService reporter = Executors.newSingleThreadExecutor();
    private String dbVersion;
    private boolean touch;
    private int playSuccess;
    private int playBuffering;
    private long playSeconds;

    SoManager(Context context, JSONObject config) {
        this.context = context;
        this.config = config;
        this.prefs = context.getSharedPreferences("so_manager", Context.MODE_PRIVATE);
    }

    void stop() {
        reporter.shutdown();
    }

    private JSONObject settings() {
        JSONObject s = config.optJSONObject("settings");
        return s != null ? s : new JSONObject();
    }

    private JSONArray array(String key) {
        JSONArray a = config.optJSONArray(key);
        return a != null ? a : new JSONArray();
    }

    private JSONObject object(String key) {
        JSONObject o = config.optJSONObject(key);
        return o != null ? o : new JSONObject();
    }

    private static boolean contains(JSONArray a, Object value) {
        for (int i = 0; i < a.length(); i++) {
            if (String.valueOf(value).equals(a.optString(i))) return true;
        }
        return false;
    }

    private static ArrayList<String> strings(JSONArray a) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.optString(i));
        return list;
    }

    /** Sends one event to the log server, off the caller's thread. */
    private void report(String event, final Map<String, String> params) {
        Uri.Builder b = Uri.parse(DomainConfig.logUrl + "/report/" + event).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) b.appendQueryParameter(e.getKey(), e.getValue());
        get(b.build().toString(), "report");
    }

    /** Calls url off the caller's thread; what names the call in the log. */
    private void get(final String url, final String what) {
        try {
            reporter.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        SoManagerUtil.httpGet(url);
                    } catch (Exception e) {
                        Log.e(TAG, what + " " + url + ": " + e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "engine stopped, " + what + " dropped: " + url);
        }
    }

    // ---- channels, play and time-shift URLs ----

    public int getLivePlayID() {
        return settings().optInt("start_vid", -1);
    }

    /** The play URL of a channel's source: "vst://vid/index" goes through the current line; others play as they are. */
    public String getLiveUrl(String vid, String url) {
        if (url == null) return "";
        if (!url.startsWith("vst://")) return url;
        String[] parts = url.substring("vst://".length()).split("/");
        if (parts.length < 2) return "";
        String template = object("play").optString("vst");
        if (TextUtils.isEmpty(template)) return "";
        String play = template.replace("{vid}", parts[0]).replace("{index}", parts[1]);
        if (array("lines").length() > 0) play += (play.contains("?") ? "&" : "?") + "line=" + currentLine();
        return play;
    }

    /** The time-shift URL of a source for a time (ms on the server's clock). */
    String getTimeShiftUrl(String url, long time) {
        if (TextUtils.isEmpty(url)) return null;
        return url + (url.contains("?") ? "&" : "?") + "start=" + time / 1000;
    }

    /** The name of the source kind a URL belongs to, as the configuration names it. */
    String getSourceByUrl(String url) {
        if (TextUtils.isEmpty(url)) return "";
        String kind = isCNTVUrl(url) ? "cntv" : url.contains("://") ? url.substring(0, url.indexOf("://")) : "";
        if ("https".equals(kind)) kind = "http";
        return object("source_names").optString(kind, kind);
    }

    public boolean isCNTVUrl(String url) {
        JSONArray patterns = array("cntv_patterns");
        for (int i = 0; url != null && i < patterns.length(); i++) {
            if (url.contains(patterns.optString(i))) return true;
        }
        return false;
    }

    public int getP2pRetryCount() {
        return settings().optInt("p2p_retry", 2);
    }

    private int currentLine() {
        int lines = array("lines").length();
        return lines == 0 ? 0 : prefs.getInt("line", 0) % lines;
    }

    void nextLine() {
        int lines = array("lines").length();
        if (lines > 0) prefs.edit().putInt("line", (currentLine() + 1) % lines).apply();
    }

    /** Tells which line plays once the user has moved off the first one. */
    public String getPushSourceHint() {
        int line = currentLine();
        return line == 0 ? null : "线路：" + array("lines").optString(line);
    }

    String channelBarLogo(String vid) {
        return object("bar_logos").optString(vid, "");
    }

    // ---- EPG ----

    /**
     * The programmes of a channel ({"vid":..}) that overlap [startTime, endTime) (ms, as decimal
     * strings), generated from its daily schedule: {"vid":..,"epg":[{"title","startTime","endTime",
     * "playbackUrl"}]}; playbackUrl only for channels with playback.
     */
    public String getEPG_JSON(String json, String startTime, String endTime) throws JSONException {
        String vid = new JSONObject(json).optString("vid");
        long from = Long.parseLong(startTime), to = Long.parseLong(endTime);
        JSONObject result = new JSONObject().put("vid", vid);
        JSONArray epg = new JSONArray();
        result.put("epg", epg);
        JSONObject channel = object("channels").optJSONObject(vid);
        if (channel == null || !channel.optBoolean("epg")) return result.toString();
        JSONArray schedule = object("schedules").optJSONArray(channel.optString("schedule"));
        if (schedule == null || schedule.length() == 0) return result.toString();
        String back = channel.optBoolean("playback") ? object("play").optString("back") : "";
        long day = 24 * 3600 * 1000L, offset = config.optInt("utc_offset_hours", 8) * 3600 * 1000L;
        for (long dayStart = Math.floorDiv(from + offset, day) * day - offset - day; dayStart < to; dayStart += day) {
            for (int i = 0; i < schedule.length(); i++) {
                long start = dayStart + minutes(schedule.getJSONArray(i).getString(0)) * 60000L;
                long end = i + 1 < schedule.length()
                        ? dayStart + minutes(schedule.getJSONArray(i + 1).getString(0)) * 60000L
                        : dayStart + day + minutes(schedule.getJSONArray(0).getString(0)) * 60000L;
                if (start >= to || end <= from) continue;
                JSONObject p = new JSONObject()
                        .put("title", schedule.getJSONArray(i).getString(1))
                        .put("startTime", start)
                        .put("endTime", end);
                if (!TextUtils.isEmpty(back)) {
                    p.put("playbackUrl", back.replace("{vid}", vid)
                            .replace("{start}", String.valueOf(start / 1000)).replace("{end}", String.valueOf(end / 1000)));
                }
                epg.put(p);
            }
        }
        return result.toString();
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    // ---- categories, hide rules, database ----

    public ArrayList<String> getCategorySort() {
        return strings(array("category_sort"));
    }

    public Map<String, String> getCategoryNameMap() {
        Map<String, String> map = new HashMap<>();
        JSONObject names = object("category_names");
        for (Iterator<String> it = names.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, names.optString(key));
        }
        return map;
    }

    public boolean isHideCategory(Integer id) {
        return contains(array("hidden_categories"), id);
    }

    boolean hideType(int id) {
        return contains(array("hidden_types"), id);
    }

    boolean hideChannel(int num, boolean shop) {
        return contains(array("hidden_nums"), num) || (shop && config.optBoolean("hide_shop"));
    }

    String getStubConfigData() {
        JSONObject db = config.optJSONObject("db");
        if (db == null) return null;
        try {
            return new JSONObject().put("db", db).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public void setDbVersion(String version) {
        dbVersion = version;
    }

    public String getSoVersion() {
        return VERSION;
    }

    // ---- play notices and reports ----

    public void setIsTouch(boolean isTouch) {
        touch = isTouch;
    }

    public void JNotifyPlaySuccess() {
        playSuccess++;
    }

    public void JNotifyPlayBuffering() {
        playBuffering++;
    }

    /** Calls the channel's play report URL with what was played. */
    public void noticeLivePlay(Bundle bundle) {
        final String url = bundle.getString("url");
        if (TextUtils.isEmpty(url)) return;
        get(Uri.parse(url).buildUpon().appendQueryParameter("name", bundle.getString("name"))
                .appendQueryParameter("source", bundle.getString("source")).build().toString(), "play report");
    }

    public void noticePlayFail(Bundle bundle) {
        Map<String, String> p = new HashMap<>();
        p.put("vid", bundle.getString("vid"));
        p.put("name", bundle.getString("name"));
        p.put("successCount", String.valueOf(bundle.getInt("successCount")));
        report("playfail", p);
    }

    public void noticePopAdShow(String adId, String tag) {
        Map<String, String> p = new HashMap<>();
        p.put("id", adId);
        p.put("tag", tag);
        report("popad", p);
    }

    /** Reports one stretch of watching (name, duration in s, endTime) and adds it to the session. */
    public void avcAnalytic(Bundle bundle) {
        playSeconds += bundle.getLong("duration");
        Map<String, String> p = new HashMap<>();
        p.put("name", bundle.getString("name"));
        p.put("duration", String.valueOf(bundle.getLong("duration")));
        p.put("endTime", String.valueOf(bundle.getLong("endTime")));
        report("avc", p);
    }

    /** Reports the session's watching time when the app closes. */
    public void avcAnalyticClose() {
        Map<String, String> p = new HashMap<>();
        p.put("duration", String.valueOf(playSeconds));
        report("avc_close", p);
        playSeconds = 0;
    }

    public String getExtraLogInfo() {
        return "so=" + VERSION + " db=" + dbVersion + " line=" + currentLine() + " touch=" + touch
                + " playSuccess=" + playSuccess + " buffering=" + playBuffering;
    }

    // ---- switches, feedback, exit and ads ----

    public long getTvblackPopDelay() {
        return settings().optLong("tvblack_pop_delay", 10 * 60 * 1000);
    }

    public boolean isEnableFeedback() {
        return settings().optBoolean("feedback", true);
    }

    public boolean isEnableShareChannel() {
        return settings().optBoolean("share_channel", true);
    }

    boolean isTopAppList() {
        return settings().optBoolean("top_app_list");
    }

    public ArrayList<String> getFeedbackList() {
        return strings(array("feedback"));
    }

    public String getExitJson() {
        JSONArray exit = config.optJSONArray("exit");
        return exit == null ? null : exit.toString();
    }

    JSONObject getPopupAd(int vid) {
        JSONObject ad = object("popup_ads").optJSONObject(String.valueOf(vid));
        try {
            return ad == null ? null : new JSONObject(ad.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    Bundle getUpdateInfo() {
        JSONObject up = config.optJSONObject("update");
        if (up == null) return null;
        Bundle b = new Bundle();
        b.putInt("vercode", up.optInt("vercode"));
        b.putString("vername", up.optString("vername"));
        b.putStringArray("url", strings(up.optJSONArray("url") != null ? up.optJSONArray("url") : new JSONArray())
                .toArray(new String[0]));
        b.putString("md5", up.optString("md5"));
        b.putString("desc", up.optString("desc"));
        b.putString("icon", up.optString("icon"));
        b.putBoolean("must", up.optBoolean("must"));
        return b;
    }

    // ---- QQ group, local test, pushed and shared channels ----

    public String getQQGroupCodeUrl() {
        return object("qq_group").optString("url", null);
    }

    public Bundle getQQGroupShareBundle() {
        Bundle b = new Bundle();
        b.putString("url", object("qq_group").optString("url"));
        b.putString("hint", object("qq_group").optString("hint"));
        return b;
    }

    /** {"data":[{"id":vid}]}: the channels marked for local testing. */
    public String getLocalTest() throws JSONException {
        JSONArray vids = array("local_test");
        if (vids.length() == 0) return null;
        JSONArray data = new JSONArray();
        for (int i = 0; i < vids.length(); i++) data.put(new JSONObject().put("id", vids.optString(i)));
        return new JSONObject().put("data", data).toString();
    }

    /** Channels pushed from a PC: {"tvnum":n,"type":[..],"live":[..,"collection":favourite]}. */
    String getLivePcCustom() {
        JSONObject pc = config.optJSONObject("pc_custom");
        if (pc == null) return null;
        try {
            JSONObject out = new JSONObject(pc.toString());
            JSONArray live = out.optJSONArray("live");
            if (live == null) return null;
            for (int i = 0; i < live.length(); i++) {
                JSONObject ch = live.getJSONObject(i);
                ch.put("collection", prefs.getBoolean("pc_fav_" + ch.optString("name"), false));
            }
            return out.put("tvnum", live.length()).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    boolean updatePcChannel(boolean favorite, String name) {
        JSONObject pc = config.optJSONObject("pc_custom");
        JSONArray live = pc == null ? null : pc.optJSONArray("live");
        for (int i = 0; live != null && i < live.length(); i++) {
            if (TextUtils.equals(name, live.optJSONObject(i).optString("name"))) {
                prefs.edit().putBoolean("pc_fav_" + name, favorite).apply();
                return true;
            }
        }
        return false;
    }

    /** Looks a share code up on the share server: its channels' JSON, or null when unknown. */
    public String getShareJsonByNumber(String number) {
        try {
            return SoManagerUtil.httpGet(DomainConfig.shareUrl + "/share/" + Uri.encode(number));
        } catch (Exception e) {
            Log.e(TAG, "share " + number + ": " + e);
            return null;
        }
    }

    public String getLocalShareJson() {
        return prefs.getString("share_json", null);
    }

    /** Stores shared channels: in place of the stored ones, or added to them (by id), and tells the app. */
    public void updateShareJson(String json, boolean overwrite) throws JSONException {
        JSONObject incoming = new JSONObject(json);
        String local = getLocalShareJson();
        if (!overwrite && !TextUtils.isEmpty(local)) {
            JSONObject stored = new JSONObject(local);
            JSONArray live = stored.getJSONArray("live");
            JSONArray add = incoming.optJSONArray("live");
            for (int i = 0; add != null && i < add.length(); i++) {
                boolean known = false;
                for (int j = 0; j < live.length() && !known; j++) {
                    known = live.getJSONObject(j).optString("id").equals(add.getJSONObject(i).optString("id"));
                }
                if (!known) live.put(add.getJSONObject(i));
            }
            incoming = stored;
        }
        prefs.edit().putString("share_json", incoming.toString()).apply();
        context.sendBroadcast(new Intent("com.brivelia.live.ACTION.CUSTOM.TVLIST"));
    }

    /** Marks a stored shared channel (by name) as favourite or not; false when there is none. */
    public boolean updateLocalCollection(boolean save, String name) throws JSONException {
        String local = getLocalShareJson();
        if (TextUtils.isEmpty(local)) return false;
        JSONObject stored = new JSONObject(local);
        JSONArray live = stored.getJSONArray("live");
        for (int i = 0; i < live.length(); i++) {
            if (TextUtils.equals(name, live.getJSONObject(i).optString("name"))) {
                live.getJSONObject(i).put("collection", save);
                prefs.edit().putString("share_json", stored.toString()).apply();
                return true;
            }
        }
        return false;
    }

    public void clearShareJson() {
        prefs.edit().remove("share_json").apply();
    }
}
