package com.brivelia.advertisement.popupad.model;

import org.json.JSONObject;

/**
 * One popup ad of a channel, from the engine's popup-ad JSON (SoManagerUtil.getPopupAdJsonObject).
 */
public class PopupAdData {
    public String adId;
    /** 0 ad (opens the channel list), 1 movie, 2 app, 3 shopping. */
    public int adType;
    public String title;
    /** The picture shown. */
    public String url;
    public String downloadUrl;
    public String packageName;
    public String action;
    public String param;
    /** The shop channel's vid. */
    public String shopInfo;
    public int delaySeconds;
    /** Milliseconds; 0 shows the ad once. */
    public long repeatInterval;
    public String reportTag;

    public PopupAdData(JSONObject json) {
        adId = json.optString("adId", null);
        adType = json.optInt("adType");
        title = json.optString("title");
        url = json.optString("url");
        downloadUrl = json.optString("downloadUrl", null);
        packageName = json.optString("packageName", null);
        action = json.optString("action", null);
        param = json.optString("param", null);
        shopInfo = json.optString("shopInfo", null);
        delaySeconds = json.optInt("delaySeconds");
        repeatInterval = json.optLong("repeatInterval");
        reportTag = json.optString("reportTag");
    }
}
