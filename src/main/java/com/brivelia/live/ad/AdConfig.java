package com.brivelia.live.ad;

/**
 * The app's ids at the tvblack ad service.
 */
public class AdConfig {
    public static final String APP_ID = "live_app";
    public static final String QUIT_AD_ID = "live_quit";
}
