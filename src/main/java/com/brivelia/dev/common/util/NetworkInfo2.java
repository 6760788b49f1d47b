/*
 * Fetches the device's location from the live server on a worker thread, stores ip, province, city
 * and area in the preferences, and the getters read them back from there. Before any successful
 * look-up, each getter returns "". requestLocation calls its listener on the main thread whether
 * or not the look-up worked, so a caller can wait for it before reading. getNetworkType instead
 * asks the system about the active network on each call.
 */
package com.brivelia.dev.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.dev.common.http.HttpExecutor;
import com.brivelia.dev.common.prefs.PrefUtil;
import com.brivelia.live.config.DomainConfig;
import com.brivelia.net.OkHttpManager;

import org.json.JSONObject;

/**
 * Where the device is: the live server's location look-up ({live}/location, JSON with ip, province, city
 * and area), kept in the preferences (province as "region", as the channel-area filter reads it), and the
 * kind of network it is on.
 */
public class NetworkInfo2 {

    public static void requestLocation(final Context context, final SoManagerUtil.OnLoadListener listener) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // A blocking request, so it runs on the worker thread; a null or empty answer
                // skips the save and keeps an earlier look-up's values.
                String ret = OkHttpManager.getInstance(context).getString(DomainConfig.getInstance().getLiveUrl() + "/location");
                if (!TextUtils.isEmpty(ret)) {
                    try {
                        JSONObject json = new JSONObject(ret);
                        // The four fields are saved only after the whole JSON parses; a field
                        // missing from it is stored as "", replacing the earlier value.
                        PrefUtil.putString("ip", json.optString("ip"));
                        PrefUtil.putString("region", json.optString("province"));
                        PrefUtil.putString("city", json.optString("city"));
                        PrefUtil.putString("area", json.optString("area"));
                    } catch (Exception e) {
                        LogUtil.e("NetworkInfo2", "location: " + e);
                    }
                }
                // The listener learns that the look-up ended, not that it succeeded.
                if (listener != null) {
                    HttpExecutor.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete();
                        }
                    });
                }
            }
        });
    }

    public static String getProvince(Context context) {
        return PrefUtil.getString("region", "");
    }

    /** The name a channel's area is matched against: the province. */
    public static String getAreaName(Context context) {
        return getProvince(context);
    }

    public static String getCity(Context context) {
        return PrefUtil.getString("city", "");
    }

    public static String getArea(Context context) {
        return PrefUtil.getString("area", "");
    }

    public static String getIpAddress(Context context) {
        return PrefUtil.getString("ip", "");
    }

    /** "wifi", "ethernet", "mobile", another type's name, or "none". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A network that exists but is not connected yet also counts as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                // Other types use the system's type name in lower case; a type named "BLUETOOTH"
                // gives "bluetooth".
                return info.getTypeName().toLowerCase();
        }
    }
}
