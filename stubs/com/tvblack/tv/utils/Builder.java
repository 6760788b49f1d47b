package com.tvblack.tv.utils;

import android.view.ViewGroup;

import com.tvblack.tv.ad.iface.Ad;
import com.tvblack.tv.ad.iface.AdCloseListener;
import com.tvblack.tv.ad.iface.AdListener;

/**
 * Stand-in for the tvblack ad SDK's ad builder. No ad service is reached here: the place and size
 * are taken and left unused, and build() gives a stand-in {@link Ad} with the listeners set
 * since the last build.
 */
public class Builder {
    public enum Type { APP_QUIT, INTERACTION, CONTENT }

    private AdListener listener;
    private AdCloseListener closeListener;

    public Builder viewGroup(ViewGroup container) {
        return this;
    }

    public Builder width(int width) {
        return this;
    }

    public Builder heigth(int height) {
        return this;
    }

    public Builder adId(String adId) {
        return this;
    }

    public Builder listen(AdListener listener) {
        this.listener = listener;
        return this;
    }

    public Builder closeListen(AdCloseListener closeListener) {
        this.closeListener = closeListener;
        return this;
    }

    public Ad build(Type type) {
        Ad ad = new Ad(listener, closeListener);
        listener = null;
        closeListener = null;
        return ad;
    }
}
