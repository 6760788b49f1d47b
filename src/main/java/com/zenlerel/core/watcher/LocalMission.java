/*
 * BaseMission for work that reports it needs no network; subclasses supply the rest of the
 * mission.
 */
package com.zenlerel.core.watcher;

/**
 * LocalMission class - no need network
 */
public abstract class LocalMission extends BaseMission {

    public LocalMission() {
    }

    public LocalMission(String taskNo) {
        super(taskNo);
    }

    @Override
    public boolean isNeedNetWork() {
        return false;
    }
}
