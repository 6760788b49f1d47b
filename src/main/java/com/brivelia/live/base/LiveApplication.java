package com.brivelia.live.base;

import android.app.Application;

import com.brivelia.AppConfig;
import com.brivelia.dev.common.base.ComponentContext;
import com.brivelia.live.config.DomainConfig;

/**
 * The process start: the shared context and this build's ad switch, the server domains, then the
 * app's own set-up.
 */
public class LiveApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ComponentContext.setApplication(this);
        ComponentContext.setContext(this);
        ComponentContext.mIsAdEnable = AppConfig.enableAd;
        DomainConfig.updateDomains(null);
        AppInitializer.init(this);
    }
}
