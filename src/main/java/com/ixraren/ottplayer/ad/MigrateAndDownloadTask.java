/*
 * Refreshes the start ads: it fetches them with fetchStartAdInfos for the manager's ad id, then
 * runs prepareAdInfo and downloadStartAd on each one in list order. A missing or empty result is
 * reported with the same scheme the loader threads use (the HTTP status with "101", or the error
 * code with "2"), and nothing is downloaded.
 */
package com.ixraren.ottplayer.ad;

import android.text.TextUtils;

import com.ixraren.ottplayer.ad.entity.VastAdInfo;
import com.ixraren.protocols.utils.LogUtils;

import java.util.ArrayList;

final class MigrateAndDownloadTask implements Runnable {
    private VastAdInfoManager controller;

    MigrateAndDownloadTask(VastAdInfoManager manager) {
        this.controller = manager;
    }

    @Override
    public final void run() {
        // With no adParam nothing is fetched, and the result counts as empty.
        ArrayList adInfos = this.controller.adParam == null ? null : AdInfoRepository.getInstance(this.controller.context, this.controller.buildAdRequest(true)).fetchStartAdInfos(this.controller.adParam.getAdId(), this.controller.adParam);
        if (adInfos == null || adInfos.size() == 0) {
            // With a null adParam the empty result is only logged, because there is no URL or code
            // to report.
            if (this.controller.adParam != null) {
                if (TextUtils.isEmpty(this.controller.adParam.getHttpErrorCode())) {
                    this.controller.reportAdError(this.controller.adParam.getRequestUrl(), this.controller.adParam.getHttpStatusCode(), "101");
                } else {
                    this.controller.reportAdError(this.controller.adParam.getRequestUrl(), this.controller.adParam.getHttpErrorCode(), "2");
                }
            }
            LogUtils.d("AD--", "update start_ad fail because adinfo is null or size is 0");
            return;
        }
        // Each ad is prepared before its own download starts, one ad at a time on the thread
        // running this task.
        for (int i = 0; i < adInfos.size(); i++) {
            VastAdInfo adInfo = (VastAdInfo) adInfos.get(i);
            LogUtils.d("AD--", "begin migrate start_Ad");
            this.controller.prepareAdInfo(adInfo);
            LogUtils.d("AD--", "begin download start_ad");
            this.controller.downloadStartAd(adInfo);
        }
    }
}
