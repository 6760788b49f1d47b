/*
 * Turns a resolved video-ad URL into a message for the controller's messageHandler. A file: URL
 * becomes a 20002 message. Its Bundle carries the URL with a fixed prefix and, if present, the
 * first click-through URL, and the controller is marked as playing an ad. Any other URL becomes
 * 20007, and the handler then prepares the next ad.
 */
package com.ixraren.ottplayer.ad;

import android.os.Bundle;
import android.os.Message;

import com.ixraren.ottplayer.ad.entity.VastAdInfo;
import com.ixraren.ottplayer.ad.listener.OnGetVideoAdUrlListener;
import com.ixraren.protocols.utils.LogUtils;

final class VideoAdUrlCallback implements OnGetVideoAdUrlListener {
    private VastAdController controller;
    private VastAdInfo adInfo;

    VideoAdUrlCallback(VastAdController controller, VastAdInfo adInfo) {
        this.controller = controller;
        this.adInfo = adInfo;
    }

    @Override
    public final void onGetVideoAdUrl(String videoUrl) {
        Message msg = Message.obtain();
        if (videoUrl.startsWith("file:")) {
            LogUtils.d("AD--", "to play ad with url=" + videoUrl);
            Bundle bundle = new Bundle();
            if (adInfo.videoClicks != null && adInfo.videoClicks.size() > 0) {
                // The keys match the ones AdControlHandler reads for 20002; when there is no
                // click-through, the handler gets null for click_trace.
                bundle.putString("click_trace",
                        ((VastAdInfo.InLine.Creative.Linear.ClickThrough) adInfo.videoClicks.get(0)).getClickThroughUrl());
            }
            // Set before the message is sent, so the flag is already true when the handler
            // processes 20002.
            controller.isAdPlaying = true;
            bundle.putString("video_ad_url", "pptv&ad:" + videoUrl);
            msg.what = 20002;
            msg.setData(bundle);
        } else {
            msg.what = 20007;
        }
        // With no messageHandler the result is dropped, while isAdPlaying may already have been
        // set.
        if (controller.messageHandler != null) {
            controller.messageHandler.sendMessage(msg);
        }
    }
}
