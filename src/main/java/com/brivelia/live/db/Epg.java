package com.brivelia.live.db;

import java.io.Serializable;

/**
 * One programme of a channel's schedule; times in ms.
 */
public class Epg implements Serializable {

    private static final long serialVersionUID = 1L;

    public String vid;
    public String title;
    public long startTime;
    public long endTime;
    public String playbackUrl;

    /**
     * 0: on air at time, -1: already over, 1: not yet begun.
     */
    public int getTimeState(long time) {
        if (time < startTime) {
            return 1;
        }
        return time < endTime ? 0 : -1;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Epg)) {
            return false;
        }
        Epg e = (Epg) o;
        return startTime == e.startTime && (vid == null ? e.vid == null : vid.equals(e.vid));
    }

    @Override
    public int hashCode() {
        return (vid == null ? 0 : vid.hashCode()) * 31 + (int) (startTime ^ (startTime >>> 32));
    }
}
