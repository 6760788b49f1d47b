package com.tvblack.tv.ad.iface;

/**
 * Stand-in for the tvblack ad SDK's close listener: the ad listener's calls plus close().
 */
public interface AdCloseListener extends AdListener {
    void close();
}
