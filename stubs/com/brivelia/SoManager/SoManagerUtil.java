/*
 * A worker thread fetches a JSON configuration over HTTP, falls back to an empty object when the
 * fetch throws or the server does not answer 200, builds a SoManager from it and then posts the
 * listener's callback to the main looper. The query statics all read sSoManObj through engine()
 * and give null, an empty string or false until that load has finished, and again after
 * stopSoServer clears it.
 */
package com.brivelia.SoManager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brivelia.live.config.DomainConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the maker's SoManager loader (a native engine loaded at start; SoManagerBridge calls
 * it by reflection). Loading here builds {@link SoManager} from the configuration the down server
 * serves at {@code {down}/config.json}; the statics below hand their work to it.
 */
public class SoManagerUtil {
    private static final String TAG = "SoManagerUtil";

    public static Class<?> sSoManager;
    public static Object sSoManObj;

    public interface OnLoadListener {
        void onComplete();
    }

    /** Loads the engine on a worker thread and reports completion on the main thread. */
    public static void startSoServer(Context context, final OnLoadListener listener) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = DomainConfig.getInstance().getDownConfigUrl();
                JSONObject config = new JSONObject();
                try {
                    String body = httpGet(url);
                    if (body != null) config = new JSONObject(body);
                } catch (Exception e) {
                    Log.e(TAG, "config " + url + ": " + e);
                }
                sSoManObj = new SoManager(appContext, config);
                sSoManager = SoManager.class;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onComplete();
                    }
                });
            }
        }).start();
    }

    /** Stops the engine's work; the next startSoServer loads it again. */
    public static void stopSoServer() {
        SoManager engine = engine();
        if (engine != null) engine.stop();
        sSoManObj = null;
    }

    /** Unloads the engine. */
    public static void exit() {
        stopSoServer();
        sSoManager = null;
    }

    static SoManager engine() {
        Object o = sSoManObj;
        return o instanceof SoManager ? (SoManager) o : null;
    }

    public static String getTimerShiftUrl(String url, long time) {
        SoManager engine = engine();
        return engine == null ? null : engine.getTimeShiftUrl(url, time);
    }

    public static String getSourceByUrl(String url) {
        SoManager engine = engine();
        return engine == null ? "" : engine.getSourceByUrl(url);
    }

    public static String getLivePcCustom() {
        SoManager engine = engine();
        return engine == null ? null : engine.getLivePcCustom();
    }

    public static boolean updatePcChannel(boolean favorite, String name) {
        SoManager engine = engine();
        return engine != null && engine.updatePcChannel(favorite, name);
    }

    public static String channelBarLogo(String vid) {
        SoManager engine = engine();
        return engine == null ? "" : engine.channelBarLogo(vid);
    }

    public static boolean isTopAppList() {
        SoManager engine = engine();
        return engine != null && engine.isTopAppList();
    }

    /** Moves the engine to its next stream line. */
    public static void changeChannel() {
        SoManager engine = engine();
        if (engine != null) engine.nextLine();
    }

    public static JSONObject getPopupAdJsonObject(int vid) {
        SoManager engine = engine();
        return engine == null ? null : engine.getPopupAd(vid);
    }

    /** {"db":{"uptime":version,"url":database url}} */
    public static String getStubConfigData() {
        SoManager engine = engine();
        return engine == null ? null : engine.getStubConfigData();
    }

    public static boolean hideChannel(int num, boolean shop) {
        SoManager engine = engine();
        return engine != null && engine.hideChannel(num, shop);
    }

    public static boolean hideType(int id) {
        SoManager engine = engine();
        return engine != null && engine.hideType(id);
    }

    public static Bundle getUpdateInfo(Context context) {
        SoManager engine = engine();
        return engine == null ? null : engine.getUpdateInfo();
    }

    /** The body of a GET, or null unless the server answers 200. */
    static String httpGet(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != 200) return null;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
