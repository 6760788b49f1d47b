package com.zenlerel.core.poller;

import java.util.Timer;

/**
 * Task poller tools
 * <p/>
 * To schedule job to the backgroud thread
 */
public class TaskPoller extends Timer {

    /**
     * A named Timer; its tasks run one after another on one thread.
     */
    public TaskPoller(String name) {
        super(name);
    }

    public TaskPoller(String name, boolean isDaemon) {
        super(name, isDaemon);
    }
}
