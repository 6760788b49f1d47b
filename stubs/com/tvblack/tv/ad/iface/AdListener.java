package com.tvblack.tv.ad.iface;

/**
 * Stand-in for the tvblack ad SDK's ad listener (the SDK is not served by any registry).
 */
public interface AdListener {
    void success(String path);

    void failure();

    void click(String path);

    void prepare(boolean success);

    void jump();
}
