/*
 * Holds four base URLs (live, download, share, log) in static fields that all code reads.
 * `updateDomains` first loads them at once from preferences, falling back to built-in defaults.
 * Then, on a background thread, it fetches a JSON config and copies each differing domain into the
 * fields and preferences, so the next start begins with it. `getInstance` gives a lazily made
 * singleton whose getters read those static fields. What they return therefore depends on whether
 * the background update has finished.
 */
package com.brivelia.live.config;

import android.text.TextUtils;

import com.brivelia.net.OkHttpManager;
import com.brivelia.dev.common.prefs.PrefUtil;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ThreadUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainConfig {
    public static String logUrl; //日志地址
    public static String shareUrl; //分享地址
    private static String downUrl;   //下载链接
    private static String liveUrl;   //直播链接

    private static DomainConfig instance;

    private DomainConfig() {

    }

    /**
     * Returns before the fetch ends, so callers that need the refreshed URLs must wait for the
     * callback; until then the getters return the stored or default values.
     */
    public static void updateDomains(final Runnable callback) {
        liveUrl = PrefUtil.getString("s_live", "http://live.streamhost.example");
        downUrl = PrefUtil.getString("s_down", "http://down.streamhost.example");
        logUrl = PrefUtil.getString("s_log", "http://203.0.113.10");
        shareUrl = PrefUtil.getString("s_share", "http://share.streamhost.example");
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The config address itself can be replaced through the "s_config" preference.
                    String configUrl = PrefUtil.getString("s_config", "http://config.streamhost.example/240738/domain.json");
                    String json = OkHttpManager.cachedInstance().getString(configUrl);
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject config = new JSONObject(json);
                        JSONArray domains = config.optJSONArray("domain");
                        for (int i = 0; i < domains.length(); i++) {
                            JSONObject domain = domains.optJSONObject(i);
                            String liveDomain = domain.optString("live");
                            String downDomain = domain.optString("down");
                            String shareDomain = domain.optString("share");
                            String logDomain = domain.optString("log");
                            //直播域名更新
                            if (!TextUtils.isEmpty(liveDomain) && !TextUtils.equals("http://" + liveDomain, liveUrl)) {
                                liveUrl = "http://" + liveDomain;
                                PrefUtil.putString("s_live", liveUrl);
                            }
                            if (!TextUtils.isEmpty(shareDomain) && !TextUtils.equals("http://" + shareDomain, shareUrl)) {
                                shareUrl = "http://" + shareDomain;
                                PrefUtil.putString("s_share", shareUrl);
                            }
                            if (!TextUtils.isEmpty(downDomain) && !TextUtils.equals("http://" + downDomain, downUrl)) {
                                downUrl = "http://" + downDomain;
                                PrefUtil.putString("s_down", downUrl);
                            }
                            if (!TextUtils.isEmpty(logDomain) && !TextUtils.equals("http://" + logDomain, logUrl)) {
                                logUrl = "http://" + logDomain;
                                PrefUtil.putString("s_log", logUrl);
                            }
                        }
                    }
                    LogUtil.i(" BASE_LIVE_URL " + liveUrl);
                    LogUtil.i(" BASE_SHARE_URL " + shareUrl);
                    LogUtil.i(" BASE_DOWN_URL " + downUrl);
                    LogUtil.i(" BASE_LOG_URL " + logUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also reached after a caught JSONException; the callback runs on the worker
                // thread, so UI work must be posted from it.
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    /**
     * Creates the shared instance under the class lock; the instance has no state of its own,
     * since every getter reads static fields.
     */
    public static DomainConfig getInstance() {
        if (instance == null) {
            synchronized (DomainConfig.class) {
                if (instance == null) {
                    instance = new DomainConfig();
                }
            }
        }
        return instance;
    }


    public String getLiveUrl() {
        return liveUrl;
    }


    public String getDownConfigUrl() {
        return downUrl + "/config.json";
    }

    public String getDownConfigJsonUrl() {
        return downUrl + "/config.json";
    }


    public String getDownUrl() {
        return downUrl;
    }
}
