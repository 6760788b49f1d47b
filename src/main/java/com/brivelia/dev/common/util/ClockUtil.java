package com.brivelia.dev.common.util;

import com.brivelia.dev.common.base.ComponentContext;
import com.brivelia.dev.common.time.ServerTime;

/**
 * The program's clock for callers without a Context: the server's time.
 */
public class ClockUtil {

    private static final ClockUtil INSTANCE = new ClockUtil();

    public static ClockUtil getInstance() {
        return INSTANCE;
    }

    /** @return now on the server, in ms */
    public long getTime() {
        return ServerTime.getTime(ComponentContext.getContext());
    }
}
