/*
 * Fetches HTML-mode ads for a VastAdInfoManager on a background thread and writes the result into
 * the manager's shared adInfos. It notifies the monitor and play-status listeners when it starts.
 * When the repository returns nothing, it reports an error and calls onAdInfosEmpty. Otherwise it
 * marks every ad as HTML, sorts the list and hands it to the play-status listener. No material is
 * downloaded here, and any exception ends in onAdInfosLoadFailed.
 */
package com.ixraren.ottplayer.ad;

import android.text.TextUtils;

import com.ixraren.ottplayer.ad.entity.VastAdInfo;
import com.ixraren.ottplayer.ad.request.AdRequest;
import com.ixraren.ottplayer.ad.utils.VastAdInfoUtil;
import com.ixraren.protocols.utils.LogUtils;

import java.util.Iterator;

final class LoadHtmlAdThread extends Thread {
    private VastAdInfoManager controller;
    /**
     * Volatile so that writes from other threads are visible to run; skipLoad is read only once,
     * right after the request is built.
     */
    private volatile AdRequest adRequest = null;
    private volatile boolean skipLoad = false;

    private LoadHtmlAdThread(VastAdInfoManager vastAdInfoManager) {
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
            // The request is built before the skip check, so a skipped load still leaves adRequest
            // set.
            this.adRequest = this.controller.buildAdRequest(true);
            if (this.skipLoad) {
                return;
            }
            this.controller.adInfos = AdInfoRepository.getInstance(this.controller.context, this.adRequest).requestAdInfos(key, this.controller.adParam);
            // A null or empty result is treated the same way. With no HTTP error code the status
            // code is reported with "101"; otherwise the error code is reported with "2".
            if (this.controller.adInfos == null || this.controller.adInfos.isEmpty()) {
                LogUtils.e("AD--", "adInfos is empty");
                if (this.controller.adParam != null) {
                    if (TextUtils.isEmpty(this.controller.adParam.getHttpErrorCode())) {
                        this.controller.reportAdError(this.controller.adParam.getRequestUrl(), this.controller.adParam.getHttpStatusCode(), "101");
                    } else {
                        this.controller.reportAdError(this.controller.adParam.getRequestUrl(), this.controller.adParam.getHttpErrorCode(), "2");
                    }
                }
                this.controller.onAdInfosEmpty();
                return;
            }
            if (this.controller.monitorListener != null) {
                LogUtils.d("AD--", "vast ad end");
                this.controller.monitorListener.onRequestAdInfoEnd();
            }
            // Marking and sorting happen only when a play-status listener exists; without one, the
            // fetched list stays in adInfos unsorted and unmarked.
            if (this.controller.playStatusListener != null) {
                Iterator it = this.controller.adInfos.iterator();
                while (it.hasNext()) {
                    ((VastAdInfo) it.next()).playMode = VastAdInfo.PlayMode.HTML;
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

    /**
     * Package-visible way to create the thread; the byte argument is ignored.
     */
    LoadHtmlAdThread(VastAdInfoManager vastAdInfoManager, byte b) {
        this(vastAdInfoManager);
    }
}
