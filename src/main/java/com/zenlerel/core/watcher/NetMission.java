/*
 * BaseMission for work that reports it needs network; subclasses supply the rest of the mission.
 */
package com.zenlerel.core.watcher;

/**
 * NetMission class - need network
 */
public abstract class NetMission extends BaseMission {


    public NetMission() {
    }

    public NetMission(String taskNo) {
        super(taskNo);
    }

    @Override
    public boolean isNeedNetWork() {
        return true;
    }
}
