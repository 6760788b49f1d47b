package com.brivelia.live.base;

import android.content.Context;

import com.brivelia.dev.common.analytic.AlwayAnalytic;
import com.brivelia.dev.common.base.ComponentContext;
import com.brivelia.dev.common.prefs.PrefUtil;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.Utils;
import com.brivelia.live.util.ConfigLoader;
import com.brivelia.live.util.LogUploader;
import com.brivelia.live.util.UrlParamParser;

/**
 * Runs the app's startup steps in a fixed order. It sets the device-class flag that other classes
 * read, then initializes AppManager and loads the config. Next it starts the log uploader with a
 * stop time read from preferences, sets the shared component context if none exists, and starts
 * analytics with that context.
 */
public class AppInitializer {

    /**
     * Stays true until init runs. TypeAdapter.setFocusedView reads it to decide whether to color
     * the focused title.
     */
    public static boolean excellentDevice = true;

    public static void init(Context context) {
        excellentDevice = UrlParamParser.isExcellent(context);
        LogUtil.i("App", "channle = " + Utils.getUmengChannel(context)+ ",isExcellentDevice = " + excellentDevice);
        AppManager.getInstance().init(context);
        ConfigLoader.load(context);
        // A missing or non-positive stored value falls back to 600000 ms, which is 10 minutes.
        int stopTime = PrefUtil.getInt("logcatStopTime",0);
        if (stopTime <= 0)
            stopTime = 10 * 60000;
        LogUploader.setup(context);
        LogUploader.create(context,stopTime).start();
        // An existing component context is kept. Analytics always starts with whichever context
        // ComponentContext holds.
        if (ComponentContext.getContext() == null) {
            ComponentContext.setContext(context);
        }
        AlwayAnalytic.start(ComponentContext.getContext());
    }
}
