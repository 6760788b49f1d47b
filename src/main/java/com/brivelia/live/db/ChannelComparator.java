/*
 * Sorts channels by ascending number; comparing instead of subtracting avoids int overflow.
 */
package com.brivelia.live.db;

import java.util.Comparator;

/**
 * Orders channels by their number.
 */
public class ChannelComparator implements Comparator<LiveChannel> {

    @Override
    public int compare(LiveChannel a, LiveChannel b) {
        return a.number < b.number ? -1 : (a.number == b.number ? 0 : 1);
    }
}
