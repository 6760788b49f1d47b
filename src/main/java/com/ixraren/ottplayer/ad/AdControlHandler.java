/*
 * Handles ad-playback events for a VastAdController and passes each one, by message code, to the
 * controller and to whichever of its boot, play, pause, natant and marquee sub-controllers are
 * set. The controller is held weakly, so once it has been collected every message is ignored. A
 * 20002 message hands a video URL to the players and arms a 5000 ms start check (20010). A later
 * 20001 cancels that check and the buffer check (20012) before the next stage starts. Exceptions
 * thrown while handling a message are caught and logged rather than passed up to the looper.
 */
package com.ixraren.ottplayer.ad;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixraren.ottplayer.ad.entity.VastAdInfo;
import com.ixraren.protocols.utils.LogUtils;

import java.lang.ref.WeakReference;

final class AdControlHandler extends Handler {
    /**
     * Weak so that queued or delayed messages do not keep the controller reachable; every access
     * goes through get() again.
     */
    private WeakReference controllerRef;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * object, so all cases run on that thread.
     */
    public AdControlHandler(VastAdController controller) {
        this.controllerRef = new WeakReference(controller);
    }

    @Override
    public final void handleMessage(Message msg) {
        // Messages that arrive after the controller has been garbage-collected fall through
        // without effect.
        if (this.controllerRef != null && this.controllerRef.get() != null) {
            try {
                switch (msg.what) {
                    // The start and buffer checks are removed first, so a pending timeout cannot
                    // fire after this step; then the current ad is prepared, or, with no current
                    // ad, onAdFinished is called.
                    case 20001:
                        removeMessages(20010);
                        removeMessages(20012);
                        if (((VastAdController) this.controllerRef.get()).currentAdInfo != null) {
                            ((VastAdController) this.controllerRef.get()).prepareToPlayAd();
                            return;
                        } else {
                            ((VastAdController) this.controllerRef.get()).onAdFinished();
                            return;
                        }
                    case 20002: {
                        // The empty defaults survive only when there is no data Bundle; a Bundle
                        // without one of the keys makes getString return null instead.
                        String videoUrl = "";
                        String clickTrace = "";
                        Bundle data = msg.getData();
                        if (data != null) {
                            clickTrace = data.getString("click_trace");
                            videoUrl = data.getString("video_ad_url");
                        }
                        // The reply Handler travels in obj and goes to both the play and the boot
                        // controller; both can receive the same URL in one message.
                        Handler handler = (Handler) msg.obj;
                        if (((VastAdController) this.controllerRef.get()).playController != null) {
                            ((VastAdController) this.controllerRef.get()).playController.prepareToPlayVideoAd(handler, videoUrl, clickTrace, ((VastAdController) this.controllerRef.get()).adSourceManager.adParams, ((VastAdController) this.controllerRef.get()).buildStatisticsFields(100));
                        }
                        if (((VastAdController) this.controllerRef.get()).bootController != null) {
                            ((VastAdController) this.controllerRef.get()).bootController.prepareBootPlayVideoAd(handler, videoUrl, ((VastAdController) this.controllerRef.get()).adSourceManager.adParams);
                        }
                        // If no 20001 arrives within 5000 ms, 20010 reports a timeout and calls
                        // handleAdStartTimeout.
                        sendEmptyMessageDelayed(20010, 5000);
                        return;
                    }
                    // Load failure: the boot, play and pause controllers are each told that no ad
                    // exists, and the ad source is reset.
                    case 20003:
                        if (((VastAdController) this.controllerRef.get()).bootController != null) {
                            ((VastAdController) this.controllerRef.get()).bootController.isBootAdExist(false);
                        }
                        if (((VastAdController) this.controllerRef.get()).adSourceManager != null) {
                            ((VastAdController) this.controllerRef.get()).adSourceManager.reset();
                        }
                        LogUtils.d("AD--", "MSG_AD_INFO_LOAD_FAILED");
                        if (((VastAdController) this.controllerRef.get()).playController != null) {
                            ((VastAdController) this.controllerRef.get()).playController.isAdExist(false);
                        }
                        if (((VastAdController) this.controllerRef.get()).pauseController != null) {
                            ((VastAdController) this.controllerRef.get()).pauseController.isAdExist(false);
                            return;
                        }
                        return;
                    case 20004:
                        // The source is reset only when adSourceManager exists and neither a
                        // natant nor a marquee controller is set; for example, with a marquee
                        // controller present the source is kept and that controller gets
                        // onAdPlayEnd below.
                        if (!(((VastAdController) this.controllerRef.get()).adSourceManager == null || ((VastAdController) this.controllerRef.get()).natantController != null || ((VastAdController) this.controllerRef.get()).marqueeController != null)) {
                            ((VastAdController) this.controllerRef.get()).adSourceManager.reset();
                        }
                        if (((VastAdController) this.controllerRef.get()).bootController != null) {
                            ((VastAdController) this.controllerRef.get()).bootController.bootAdFinished();
                        }
                        // The main video is resumed before onAdPlayFinished is reported.
                        if (((VastAdController) this.controllerRef.get()).playController != null) {
                            ((VastAdController) this.controllerRef.get()).playController.pleasePlayVideo();
                            ((VastAdController) this.controllerRef.get()).onAdPlayFinished(null);
                        }
                        if (((VastAdController) this.controllerRef.get()).natantController != null) {
                            ((VastAdController) this.controllerRef.get()).natantController.onAdPlayEnd();
                        }
                        if (((VastAdController) this.controllerRef.get()).marqueeController != null) {
                            ((VastAdController) this.controllerRef.get()).marqueeController.onAdPlayEnd();
                            return;
                        }
                        return;
                    case 20005:
                        LogUtils.d("AD--", "MSG_ON_AD_SKIP");
                        // With a boot controller the skip goes to it alone and the handler
                        // returns. Otherwise the play service is unbound, the source skips the ad
                        // and the session is finished.
                        if (((VastAdController) this.controllerRef.get()).bootController != null) {
                            ((VastAdController) this.controllerRef.get()).bootController.bootAdSkip();
                            return;
                        }
                        ((VastAdController) this.controllerRef.get()).unbindAdPlayService();
                        if (((VastAdController) this.controllerRef.get()).adSourceManager != null) {
                            ((VastAdController) this.controllerRef.get()).adSourceManager.skipAd();
                        }
                        ((VastAdController) this.controllerRef.get()).onAdFinished();
                        return;
                    // VideoAdUrlCallback sends this code when the resolved URL is not a file: URL,
                    // so the controller moves on to the next ad.
                    case 20007:
                        ((VastAdController) this.controllerRef.get()).prepareNextAd();
                        return;
                    case 20008:
                        LogUtils.d("AD--", "MSG_DOWNLOAD_PAUSE_AD");
                        if (((VastAdController) this.controllerRef.get()).pauseController != null) {
                            ((VastAdController) this.controllerRef.get()).pauseController.onAdloaded((Bitmap) msg.obj);
                            return;
                        }
                        return;
                    case 20009:
                        // Replays the current ad's media file with no reply Handler; nothing
                        // happens unless a play controller, a current ad and its media file all
                        // exist.
                        if (((VastAdController) this.controllerRef.get()).playController != null && ((VastAdController) this.controllerRef.get()).currentAdInfo != null && ((VastAdController) this.controllerRef.get()).currentAdInfo.currentMediaFile != null) {
                            // Takes the first click-through URL, or an empty string when the list
                            // is null or empty.
                            String clickUrl = (((VastAdController) this.controllerRef.get()).currentAdInfo.videoClicks == null || ((VastAdController) this.controllerRef.get()).currentAdInfo.videoClicks.size() <= 0) ? "" : ((VastAdInfo.InLine.Creative.Linear.ClickThrough) ((VastAdController) this.controllerRef.get()).currentAdInfo.videoClicks.get(0)).getClickThroughUrl();
                            ((VastAdController) this.controllerRef.get()).playController.prepareToPlayVideoAd(null, ((VastAdController) this.controllerRef.get()).currentAdInfo.currentMediaFile.url, clickUrl, ((VastAdController) this.controllerRef.get()).adSourceManager.adParams, ((VastAdController) this.controllerRef.get()).buildStatisticsFields(100));
                            return;
                        }
                        return;
                    // Start check fired: the timeout is reported with statistics code 201 and
                    // handleAdStartTimeout decides what follows.
                    case 20010: {
                        LogUtils.d("AD--", "[VastAdController][MSG_AD_START_CHECK][handle message ad start check.]");
                        Bundle bundle = ((VastAdController) this.controllerRef.get()).buildStatisticsFields(201);
                        ((VastAdController) this.controllerRef.get()).reportPlayTimeOut(bundle);
                        ((VastAdController) this.controllerRef.get()).handleAdStartTimeout();
                        return;
                    }
                    // Playing and buffer checks share one shape: report the timeout (202 here, 204
                    // for the buffer check), then skip to the next ad.
                    case 20011: {
                        LogUtils.d("AD--", "[VastAdController][MSG_AD_PLAYING_CHECK][handle message ad playing check.]");
                        Bundle bundle = ((VastAdController) this.controllerRef.get()).buildStatisticsFields(202);
                        ((VastAdController) this.controllerRef.get()).reportPlayTimeOut(bundle);
                        ((VastAdController) this.controllerRef.get()).prepareNextAd();
                        return;
                    }
                    case 20012: {
                        LogUtils.d("AD--", "[VastAdController][MSG_AD_BUFFER_CHECK][handle message ad buffer timeout.]");
                        Bundle bundle = ((VastAdController) this.controllerRef.get()).buildStatisticsFields(204);
                        ((VastAdController) this.controllerRef.get()).reportPlayTimeOut(bundle);
                        ((VastAdController) this.controllerRef.get()).prepareNextAd();
                        return;
                    }
                    default:
                        return;
                }
            } catch (Exception e) {
                LogUtils.e("AD--", "vastAdcontrol exception:" + e.toString());
            }
        }
    }
}
