package com.tvblack.tv.utils;

import android.content.Context;

/**
 * Stand-in for the tvblack ad SDK's manager (no ad service is reached here): it hands out builders.
 */
public class TVBADManager {

    public static TVBADManager getManager(Context context, String appId, String channel) {
        return new TVBADManager();
    }

    public Builder creadBuilder() {
        return new Builder();
    }
}
