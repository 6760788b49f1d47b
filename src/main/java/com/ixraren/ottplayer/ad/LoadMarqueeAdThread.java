/*
 * Loads marquee (scrolling) ads on a background thread for a VastAdInfoManager, reading its
 * adParam and listeners and writing its adInfos field. The run tells the monitor and play-status
 * listeners that loading began, builds the request and fetches ad infos through AdInfoRepository.
 * An empty result is reported as an error and ends in onAdInfosEmpty; otherwise each ad's first
 * media file is checked, then the ads are marked MARQUEE, sorted and handed to the play-status
 * listener. Any exception on that path ends in onAdInfosLoadFailed.
 */
package com.ixraren.ottplayer.ad;

import android.text.TextUtils;

import com.ixraren.ottplayer.ad.entity.VastAdInfo;
import com.ixraren.ottplayer.ad.request.AdRequest;
import com.ixraren.ottplayer.ad.utils.VastAdInfoUtil;
import com.ixraren.protocols.utils.LogUtils;

import java.util.Iterator;

final class LoadMarqueeAdThread extends Thread {
    private VastAdInfoManager controller;
    /**
     * Volatile so that a thread other than this one sees the request built in run.
     */
    private volatile AdRequest adRequest = null;
    /**
     * Read only once, after the request is built and before the fetch; when true, run ends with no
     * outcome callback, only the begin and loading ones.
     */
    private volatile boolean skipLoad = false;

    private LoadMarqueeAdThread(VastAdInfoManager vastAdInfoManager) {
        this.controller = vastAdInfoManager;
    }

    @Override
    public final void run() {
        // Outside the try, so a null adParam gives a null key instead of ending the thread.
        String key = this.controller.adParam == null ? null : this.controller.adParam.getAdId();
        try {
            if (this.controller.monitorListener != null) {
                this.controller.monitorListener.onReqeustAdInfoBegin();
            }
            if (this.controller.playStatusListener != null) {
                LogUtils.d("AD--", "natant ad loading");
                this.controller.playStatusListener.onAdInfosLoading();
            }
            this.adRequest = this.controller.buildAdRequest(true);
            if (this.skipLoad) {
                return;
            }
            // The result replaces the controller's shared adInfos even when empty, so readers of
            // that field see the empty list.
            this.controller.adInfos = AdInfoRepository.getInstance(this.controller.context, this.adRequest).requestAdInfos(key, this.controller.adParam);
            if (this.controller.adInfos == null || this.controller.adInfos.isEmpty()) {
                LogUtils.e("AD--", "adInfos is empty");
                if (this.controller.adParam != null) {
                    // An empty HTTP error code sends the status code with "101"; otherwise the
                    // error code is sent with "2".
                    if (TextUtils.isEmpty(this.controller.adParam.getHttpErrorCode())) {
                        this.controller.reportAdError(this.controller.adParam.getRequestUrl(), this.controller.adParam.getHttpStatusCode(), "101");
                    } else {
                        this.controller.reportAdError(this.controller.adParam.getRequestUrl(), this.controller.adParam.getHttpErrorCode(), "2");
                    }
                }
                this.controller.onAdInfosEmpty();
                return;
            }
            // Only the first media file of the first creative is checked; an ad without one throws
            // and ends in onAdInfosLoadFailed.
            for (int i = 0; i < this.controller.adInfos.size(); i++) {
                VastAdInfo vastAdInfo = (VastAdInfo) this.controller.adInfos.get(i);
                String url = ((VastAdInfo.InLine.Creative.Linear.MediaFile) ((VastAdInfo.InLine.Creative) vastAdInfo.getInLine()
                        .getCreatives().get(0)).getLinear().getMediaFiles().get(0)).url;
                // only image materials are expected here; anything else is reported
                if (!(!TextUtils.isEmpty(url) && (url.contains("jpg") || url.contains("png")))) {
                    // Reporting does not drop the ad: it still goes to the listener below.
                    this.controller.reportMaterialError(this.controller.adParam.getRequestUrl(), this.controller.adParam.getHttpErrorCode(), "100", url,
                            ((VastAdInfo.InLine.Creative.Linear.MediaFile) ((VastAdInfo.InLine.Creative) vastAdInfo.getInLine()
                            .getCreatives().get(0)).getLinear().getMediaFiles().get(0)).type);
                }
            }
            if (this.controller.monitorListener != null) {
                LogUtils.d("AD--", "vast ad end");
                this.controller.monitorListener.onRequestAdInfoEnd();
            }
            // Marking and sorting happen only with a listener, so without one adInfos stays
            // unmarked and in fetch order.
            if (this.controller.playStatusListener != null) {
                Iterator it = this.controller.adInfos.iterator();
                while (it.hasNext()) {
                    ((VastAdInfo) it.next()).playMode = VastAdInfo.PlayMode.MARQUEE;
                }
                this.controller.adInfos = VastAdInfoUtil.sortVastAdInfo(this.controller.adInfos);
                this.controller.playStatusListener.onAdInfosLoadSucceed(this.controller.adInfos);
            }
        } catch (Exception e) {
            LogUtils.e("AD--", "LoadVastAdThread.run: " + e.toString());
            if (this.controller.playStatusListener != null) {
                this.controller.playStatusListener.onAdInfosLoadFailed();
            }
        }
    }

    LoadMarqueeAdThread(VastAdInfoManager vastAdInfoManager, byte b) {
        this(vastAdInfoManager);
    }
}
