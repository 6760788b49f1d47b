package com.brivelia.live.util;

import android.content.Context;
import android.net.Uri;

import com.brivelia.dev.common.prefs.PrefUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads parameters: those of a url's query, and the switches of the kept configuration
 * (ConfigLoader), which default to on.
 */
public class UrlParamParser {

    public static Map<String, String> parse(String url) {
        Map<String, String> map = new HashMap<String, String>();
        Uri uri = Uri.parse(url.contains("?") ? url : "?" + url);
        for (String name : uri.getQueryParameterNames()) {
            map.put(name, uri.getQueryParameter(name));
        }
        return map;
    }

    /** A device fast enough for the full channel list and its focus effects. */
    public static boolean isExcellent(Context context) {
        return getSwitch("excellent");
    }

    public static boolean canShowBootPage(Context context) {
        return getSwitch("bootPage");
    }

    private static boolean getSwitch(String name) {
        try {
            return new JSONObject(PrefUtil.getString(ConfigLoader.KEY, "{}")).optBoolean(name, true);
        } catch (Exception e) {
            return true;
        }
    }
}
