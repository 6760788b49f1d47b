/*
 * Resolves the app's channel name and records it in the default shared preferences, stored
 * together with the current package version code; the static field holds the last value resolved.
 * getChannel sets the fixed name "live_zd", saves it through saveChannel and returns it. After
 * that the method is written as a fallback chain: a saved value that is still valid for this
 * version, then ChannelReaderUtil, then the caller's default.
 */
package com.brivelia.dev.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.leon.channel.helper.ChannelReaderUtil;
import com.brivelia.dev.common.base.ComponentContext;

public class ChannelUtil {
    
    private static String channelName;

    public static String getChannel(Context context, String defaultChannel) {
        channelName = "live_zd";

        // Saving also stamps the current version code, which readSavedChannel later compares
        // against.
        saveChannel(context, channelName);

        if (!TextUtils.isEmpty(channelName)) {
            return channelName;
        }

        // A saved value counts only when it was stored under the same version code as the running
        // package.
        channelName = readSavedChannel(context);

        if (!TextUtils.isEmpty(channelName)) {
            return channelName;
        }

        channelName = ChannelReaderUtil.getChannel(context);

        // An empty reader result falls back to the same fixed name, so the next branch saves and
        // returns that name.
        if (TextUtils.isEmpty(channelName)) {
            channelName = "live_zd";
        }
        if (!TextUtils.isEmpty(channelName)) {
            saveChannel(context, channelName);
            return channelName;
        }

        return defaultChannel;
    }

    private static void saveChannel(Context context, String channel) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("vstchannel", channel);
        edit.putInt("vstchannel_version", getVersionCode(context));
        edit.commit();
    }

    /**
     * Every rejection returns an empty string rather than null, so callers can test the result
     * with TextUtils.isEmpty. Example: a value saved at version 12 and read at version 13 gives
     * "", so after an upgrade the channel has to be resolved again.
     */
    private static String readSavedChannel(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        int curVersion = getVersionCode(context);
        
        // -1 means the package lookup failed, so there is no version to compare.
        if (curVersion == -1) {
            return "";
        }

        // 没有存储过渠道号
        int saveVersion = sp.getInt("vstchannel_version", -1);
        if (saveVersion == -1) {
            return "";
        }

        // 版本号已经改变
        if (curVersion != saveVersion) {
            return "";
        }

        return sp.getString("vstchannel", "");
    }

    /**
     * Reads the version code of ComponentContext.getPackageName() rather than the package of
     * context itself; -1 signals NameNotFoundException.
     */
    private static int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(ComponentContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }
}
