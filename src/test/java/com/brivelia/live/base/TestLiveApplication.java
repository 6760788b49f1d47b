package com.brivelia.live.base;

import android.preference.PreferenceManager;

/**
 * The app as the tests start it: its domains point at the stand-in live server (system property
 * live.server) before the start-up runs.
 */
public class TestLiveApplication extends LiveApplication {

    public static String server() {
        return System.getProperty("live.server", "http://127.0.0.1:8808");
    }

    @Override
    public void onCreate() {
        String server = server();
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("s_live", server).putString("s_down", server)
                .putString("s_share", server).putString("s_log", server).putString("s_stats", server)
                .putString("s_config", server + "/240738/domain.json").commit();
        super.onCreate();
    }
}
