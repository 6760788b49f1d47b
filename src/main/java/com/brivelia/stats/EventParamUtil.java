package com.brivelia.stats;

import android.support.v4.util.ArrayMap;

/**
 * Event parameters as the analytics event takes them: every value as text.
 */
public class EventParamUtil {

    public static ArrayMap<String, String> toStringMap(ArrayMap<?, ?> params) {
        ArrayMap<String, String> map = new ArrayMap<>();
        for (int i = 0; i < params.size(); i++) {
            map.put(String.valueOf(params.keyAt(i)), String.valueOf(params.valueAt(i)));
        }
        return map;
    }
}
