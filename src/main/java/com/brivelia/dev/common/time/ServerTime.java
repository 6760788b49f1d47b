package com.brivelia.dev.common.time;

import android.content.Context;

import com.brivelia.dev.common.util.Utils;

/**
 * Now on the server: the local clock plus the offset to the server's clock that
 * MainLiveDBHelper.verifyServerTime keeps ("deltaTime" in the "extra" preferences).
 */
public class ServerTime {

    public static long getTime(Context context) {
        return System.currentTimeMillis() + Utils.getSharedPreferences(context, "extra").getLong("deltaTime", 0L);
    }
}
