/*
 * Base for HTTP requests in which each instance adds the device ID under "mac1" to its common
 * parameters and uses a ten-second timeout with no retries.
 */
package com.altevel.third.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.zenlerel.core.http.BaseBean;
import com.zenlerel.core.http.BaseRequest;
import com.zenlerel.core.system.SystemProperty;

import java.util.HashMap;
import java.util.Map;

public abstract class BasicRequest<E extends BaseBean> extends BaseRequest<E> {

    protected static final int DEFAULT_CONNECT_TIME_OUT = 10 * 1000;

    public static final String PARAM_MAC1 = "mac1";

    public BasicRequest() {
        Map<String, String> commonParams = new HashMap<String, String>();
        commonParams.put(PARAM_MAC1, SystemProperty.getDeviceID());
        setCommonParams(commonParams);
    }

    /**
     * Zero retries means one attempt limited to 10000 ms, and the multiplier of 1 would leave that
     * timeout unchanged on any retry.
     */
    @Override
    protected RetryPolicy createRetryPolicy() {
        // 不重试
        return new DefaultRetryPolicy(DEFAULT_CONNECT_TIME_OUT,
                0, 1f);
    }
}
