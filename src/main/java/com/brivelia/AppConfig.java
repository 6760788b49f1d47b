package com.brivelia;

import com.brivelia.dev.common.prefs.PrefUtil;

/**
 * What this build and device turn on.
 */
public class AppConfig {

    /** A TV box driven by a remote; false on touch devices. */
    public static boolean isBox = true;
    /** Set from the engine's configuration when it has loaded. */
    public static boolean enableFeedback = true;
    public static boolean enableShareChannel = true;
    public static boolean channelManagerEnabled = true;
    public static boolean enableAd = true;
    public static boolean timeShiftEnabled = true;
    /** The time-shift hint once the guided tip has been shown its three times. */
    public static boolean tsTipEnabled = true;
    public static boolean customEnabled = true;

    /** The "精简版" (simple) version picked in the menu, saved by LiveController as "live_version". */
    public static boolean isSimpleMode() {
        return "精简版".equals(PrefUtil.getString("live_version", "全面版"));
    }

    /** Programme schedules are requested in every mode of this build. */
    public static boolean isEpgRequestDisabled() {
        return false;
    }
}
