package com.tvblack.tv.ad.iface;

/**
 * Stand-in for an ad of the tvblack ad SDK. No ad service is reached here: show() reports that
 * there is no ad to its listeners, so the callers' flows go on as they do when the service has none.
 */
public class Ad {
    private final AdListener listener;
    private final AdCloseListener closeListener;

    public Ad(AdListener listener, AdCloseListener closeListener) {
        this.listener = listener;
        this.closeListener = closeListener;
    }

    public void show() {
        if (listener != null) listener.failure();
        if (closeListener != null) closeListener.failure();
    }

    public void close() {
    }
}
