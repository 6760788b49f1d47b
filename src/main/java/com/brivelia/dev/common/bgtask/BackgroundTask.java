package com.brivelia.dev.common.bgtask;

import android.os.Bundle;

/**
 * Work that runs again every {@link #getPeriodTime()} ms, with arguments given through {@link #addBundle}.
 */
public interface BackgroundTask extends Runnable {

    int getPeriodTime();

    void addBundle(Bundle bundle);
}
