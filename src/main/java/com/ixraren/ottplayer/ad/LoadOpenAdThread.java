/*
 * Loads the opening ads from the repository's local store instead of requesting them. It then
 * prepares them, reports them to the play-status listener and obtains their material. adInfos is
 * set to null before the load, and updateOpenAd runs before the skip check. Null entries and ads
 * whose material download fails are removed in place, and the first remaining ad becomes adIndex.
 * Video ads not yet downloaded then get downloadVideoFile, and any exception ends in
 * onAdInfosLoadFailed.
 */
package com.ixraren.ottplayer.ad;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ixraren.ottplayer.ad.entity.VastAdInfo;
import com.ixraren.ottplayer.ad.request.AdRequest;
import com.ixraren.protocols.utils.LogUtils;

final class LoadOpenAdThread extends Thread {
    private VastAdInfoManager controller;
    private volatile AdRequest adRequest = null;
    private volatile boolean skipLoad = false;

    private LoadOpenAdThread(VastAdInfoManager vastAdInfoManager) {
        this.controller = vastAdInfoManager;
    }

    @Override
    public final void run() {
        String key = this.controller.adParam == null ? null : this.controller.adParam.getAdId();
        try {
            if (this.controller.monitorListener != null) {
                LogUtils.d("AD--", "open ad load begin");
                this.controller.monitorListener.onReqeustAdInfoBegin();
            }
            this.adRequest = this.controller.buildAdRequest(true);
            this.controller.adInfos = null;
            this.controller.adInfos = AdInfoRepository.getInstance(this.controller.context, this.adRequest).loadLocalAdInfos(key);
            this.controller.updateOpenAd();
            if (this.skipLoad) {
                return;
            }
            if (this.controller.monitorListener != null) {
                LogUtils.d("AD--", "open ad load end");
                this.controller.monitorListener.onRequestAdInfoEnd();
            }
            // With nothing stored, the manager is told the list is empty and the listener receives
            // onAdSkip, so playback can move past the opening ad.
            if (this.controller.adInfos == null || this.controller.adInfos.isEmpty()) {
                LogUtils.e("AD--", "local openAdInfos is empty");
                this.controller.onAdInfosEmpty();
                if (this.controller.playStatusListener != null) {
                    this.controller.playStatusListener.onAdSkip();
                    return;
                }
                return;
            }
            int i;
            for (i = 0; i < this.controller.adInfos.size(); i++) {
                VastAdInfo vastAdInfo = (VastAdInfo) this.controller.adInfos.get(i);
                if (vastAdInfo != null) {
                    this.controller.prepareAdInfo(vastAdInfo);
                }
            }
            if (this.controller.playStatusListener != null) {
                this.controller.playStatusListener.onAdInfosLoadSucceed(this.controller.adInfos);
            }
            // drop ads whose material cannot be obtained and report the first usable one
            boolean noneLoaded = true;
            // Removing at i and then decrementing keeps the next entry from being skipped: with
            // [A, null, B], removing index 1 moves B to index 1 and i drops back to 0, so the next
            // pass checks B.
            for (i = 0; i < this.controller.adInfos.size(); i++) {
                VastAdInfo vastAdInfo = (VastAdInfo) this.controller.adInfos.get(i);
                if (vastAdInfo == null) {
                    LogUtils.e("AD--", "i=" + i + ",open adInfo == null");
                    this.controller.adInfos.remove(i);
                    i--;
                } else if (!this.controller.downloadMediaFile(vastAdInfo)) {
                    this.controller.adInfos.remove(i);
                    i--;
                } else if (noneLoaded && this.controller.playStatusListener != null) {
                    this.controller.playStatusListener.onAdMaterialLoadSucceed(i);
                    this.controller.adIndex = i;
                    noneLoaded = false;
                }
            }
            if (noneLoaded && this.controller.playStatusListener != null) {
                this.controller.playStatusListener.onAdMaterialLoadFail();
            }
            // Runs over the filtered list, so removed ads are never downloaded; null entries are
            // only logged here.
            for (i = 0; i < this.controller.adInfos.size(); i++) {
                VastAdInfo vastAdInfo = (VastAdInfo) this.controller.adInfos.get(i);
                if (vastAdInfo == null) {
                    LogUtils.e("AD--", "i=" + i + ", adInfo == null");
                } else if (this.controller.playStatusListener != null && vastAdInfo.playMode == VastAdInfo.PlayMode.VIDEO && !vastAdInfo.isFileDownSuc) {
                    this.controller.downloadVideoFile(vastAdInfo);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            if (this.controller.playStatusListener != null) {
                this.controller.playStatusListener.onAdInfosLoadFailed();
            }
        }
    }

    LoadOpenAdThread(VastAdInfoManager vastAdInfoManager, byte b) {
        this(vastAdInfoManager);
    }
}
