/*
 * Defines an analytics backend with a setup call, resume and pause hooks, events that carry JSON
 * parameters, an API setter and a version getter.
 */
package com.brivelia.dev.common.analytic;

import android.content.Context;

import org.json.JSONObject;

/**
 * 业务统计接口
 */
public interface StubAnalytic {

    public void init(Context context);

    public void onResume(Context context);

    public void onPause(Context context);

    public void onEvent(Context context, String events, JSONObject params);

    public void setApi(String api);

    String getVersion();
}
