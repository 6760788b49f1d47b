/*
 * Loads the single pause ad. It notifies the monitor and pause listeners, then requests ads for
 * the VAST_PAUSE_AD position into the manager's vastAdInfos. When the first entry has a media URL,
 * it signals onAdinfoloaded and starts downloadPauseAd. Only the first list entry is ever used.
 * Only the opening listener calls are inside a try, so a failure there still lets the request go
 * ahead.
 */
package com.ixraren.ottplayer.ad;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ixraren.ottplayer.ad.entity.VastAdInfo;
import com.ixraren.ottplayer.ad.request.AdRequest;
import com.ixraren.protocols.storage.AdPosition;
import com.ixraren.protocols.utils.LogUtils;

public final class LoadPauseAdThread extends Thread {
    private VastAdInfoManager controller;
    private volatile AdRequest adRequest = null;
    private volatile boolean skipLoad = false;

    public LoadPauseAdThread(VastAdInfoManager vastAdInfoManager) {
        this.controller = vastAdInfoManager;
    }

    @Override
    public final void run() {
        try {
            if (this.controller.monitorListener != null) {
                LogUtils.e("AD--", "pause ad load begin");
                this.controller.monitorListener.onDisplayAdBegin();
            }
            if (this.controller.pauseAdListener != null) {
                this.controller.pauseAdListener.onPauseAdLoading();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        this.adRequest = this.controller.buildAdRequest(true);
        // The position constant serves as the key here, not the ad id from adParam.
        this.controller.vastAdInfos = AdInfoRepository.getInstance(this.controller.context, this.adRequest).requestAdInfos(AdPosition.VAST_PAUSE_AD, this.controller.adParam);
        // Checked once after the fetch, so a skip that is set later does not stop the download
        // below.
        if (this.skipLoad) {
            return;
        }
        // Same reporting scheme as the other loaders: the status code with "101" when no HTTP
        // error code is set, else the error code with "2".
        if (this.controller.vastAdInfos == null || this.controller.vastAdInfos.isEmpty()) {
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
            LogUtils.e("AD--", "pause ad load end");
            this.controller.monitorListener.onRequestAdInfoEnd();
        }
        VastAdInfo vastAdInfo = (VastAdInfo) this.controller.vastAdInfos.get(0);
        if (vastAdInfo != null) {
            this.controller.prepareAdInfo(vastAdInfo);
        }
        // The download starts only with a listener, a non-null first entry, a media file and a
        // non-empty URL; if any of these is missing, the ad is prepared but never shown.
        if (this.controller.pauseAdListener != null && vastAdInfo != null && vastAdInfo.currentMediaFile != null && !TextUtils.isEmpty(vastAdInfo.currentMediaFile.url)) {
            this.controller.pauseAdListener.onAdinfoloaded();
            this.controller.downloadPauseAd(vastAdInfo);
        }
    }
}
