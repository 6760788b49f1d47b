package com.brivelia.live.base;

import android.content.Context;

/**
 * Holds the application context for the app's own parts.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private Context context;

    public static AppManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
