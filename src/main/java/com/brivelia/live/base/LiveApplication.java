package com.brivelia.live.base;

import android.app.Application;

import com.brivelia.dev.common.base.ComponentContext;
import com.brivelia.live.config.DomainConfig;

/**
 * The process start: the shared context, the server domains, then the app's own set-up.
 */
public class LiveApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ComponentContext.setApplication(this);
        ComponentContext.setContext(this);
        DomainConfig.updateDomains(null);
        AppInitializer.init(this);
    }
}
