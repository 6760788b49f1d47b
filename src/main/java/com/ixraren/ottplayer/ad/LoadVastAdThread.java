/*
 * Requests VAST ads for the manager's ad id, prepares each one and hands the list to the
 * play-status listener. It then makes sure every ad has material, putting the ad's backup in its
 * place when the ad's own material cannot be downloaded. The first ad with material becomes
 * adIndex and triggers onAdMaterialLoadSucceed; with none, onAdMaterialLoadFail is sent. Video ads
 * not yet downloaded then get downloadVideoFile, and any exception ends in onAdInfosLoadFailed.
 */
package com.ixraren.ottplayer.ad;

import android.text.TextUtils;

import com.ixraren.ottplayer.ad.entity.VastAdInfo;
import com.ixraren.ottplayer.ad.request.AdRequest;
import com.ixraren.protocols.utils.LogUtils;

final class LoadVastAdThread extends Thread {
    private VastAdInfoManager controller;
    private volatile AdRequest adRequest = null;
    private volatile boolean skipLoad = false;

    private LoadVastAdThread(VastAdInfoManager vastAdInfoManager) {
        this.controller = vastAdInfoManager;
    }

    /**
     * Works only if called before run reaches its single check, which comes after the request is
     * built and before the fetch; later calls have no effect.
     */
    public final void setSkipLoad() {
        this.skipLoad = true;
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
                LogUtils.d("AD--", "vast ad loading");
                this.controller.playStatusListener.onAdInfosLoading();
            }
            this.adRequest = this.controller.buildAdRequest(true);
            if (this.skipLoad) {
                LogUtils.d("AD--", "vast ad skipLoad");
                return;
            }
            // Replaces the manager's shared list, which the material pass below edits in place.
            this.controller.adInfos = AdInfoRepository.getInstance(this.controller.context, this.adRequest).requestAdInfos(key, this.controller.adParam);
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
            for (int i = 0; i < this.controller.adInfos.size(); i++) {
                VastAdInfo vastAdInfo = (VastAdInfo) this.controller.adInfos.get(i);
                if (vastAdInfo != null) {
                    this.controller.prepareAdInfo(vastAdInfo);
                }
            }
            if (this.controller.playStatusListener != null) {
                this.controller.playStatusListener.onAdInfosLoadSucceed(this.controller.adInfos);
            }
            // fall back to the backup ad when the material cannot be obtained
            boolean noneLoaded = true;
            for (int i = 0; i < this.controller.adInfos.size(); i++) {
                VastAdInfo adInfo = (VastAdInfo) this.controller.adInfos.get(i);
                if (adInfo == null) {
                    LogUtils.e("AD--", "i=" + i + ", adInfo == null");
                    this.controller.adInfos.remove(i);
                    i--;
                } else {
                    // Each ad has three outcomes: its own material works and it stays; the
                    // backup's material works and the backup replaces it at the same index,
                    // without a decrement; or both fail and it is removed.
                    if (!this.controller.downloadMediaFile(adInfo)) {
                        if (!this.controller.downloadMediaFile(adInfo.getBackupAd())) {
                            this.controller.adInfos.remove(i);
                            i--;
                            // i has already been decremented, so the logged index is one below
                            // the removed position.
                            LogUtils.d("AD--", "i=" + i + ", adInfo is null and backup ad is null.");
                            continue;
                        }
                        this.controller.adInfos.remove(i);
                        this.controller.adInfos.add(i, adInfo.getBackupAd());
                        LogUtils.d("AD--", "i=" + i + ", adInfo is null, backup ad instand.");
                    }
                    // Reached for both the original ad and its backup, so adIndex points at
                    // whichever now sits at i. Example: with [A, B], where A and its backup both
                    // fail, A is removed, i returns to 0, and B at index 0 becomes adIndex 0.
                    if (noneLoaded && this.controller.playStatusListener != null) {
                        this.controller.playStatusListener.onAdMaterialLoadSucceed(i);
                        this.controller.adIndex = i;
                        noneLoaded = false;
                    }
                }
            }
            if (noneLoaded && this.controller.playStatusListener != null) {
                this.controller.playStatusListener.onAdMaterialLoadFail();
            }
            // Backups placed in the list are also checked here, so a VIDEO backup whose file is
            // not yet downloaded gets downloadVideoFile too.
            for (int i = 0; i < this.controller.adInfos.size(); i++) {
                VastAdInfo vastAdInfo = (VastAdInfo) this.controller.adInfos.get(i);
                if (vastAdInfo == null) {
                    LogUtils.e("AD--", "i=" + i + ", adInfo == null");
                } else if (this.controller.playStatusListener != null && vastAdInfo.playMode == VastAdInfo.PlayMode.VIDEO && !vastAdInfo.isFileDownSuc) {
                    this.controller.downloadVideoFile(vastAdInfo);
                }
            }
        } catch (Exception e) {
            LogUtils.e("AD--", "LoadVastAdThread.run: " + e.toString());
            if (this.controller.playStatusListener != null) {
                this.controller.playStatusListener.onAdInfosLoadFailed();
            }
        }
    }

    LoadVastAdThread(VastAdInfoManager vastAdInfoManager, byte b) {
        this(vastAdInfoManager);
    }
}
