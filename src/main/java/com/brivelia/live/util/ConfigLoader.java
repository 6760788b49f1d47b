package com.brivelia.live.util;

import android.content.Context;
import android.text.TextUtils;

import com.brivelia.dev.common.prefs.PrefUtil;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ThreadUtil;
import com.brivelia.live.config.DomainConfig;
import com.brivelia.net.OkHttpManager;

/**
 * Fetches the app's configuration from the download server ({down}/config.json) and keeps it for
 * the next start (UrlParamParser reads it).
 */
public class ConfigLoader {
    static final String KEY = "live_config";

    public static void load(final Context context) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                String config = OkHttpManager.getInstance(context).getString(DomainConfig.getInstance().getDownConfigUrl());
                LogUtil.i("ConfigLoader", "config = " + config);
                if (!TextUtils.isEmpty(config)) {
                    PrefUtil.putString(KEY, config);
                }
            }
        });
    }
}
