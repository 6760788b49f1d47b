/*
 * Drives VAST-style ads for several placements (player video, boot screen, pause, natant and
 * marquee) by asking VastAdInfoManager to load ad info and then reacting to its callbacks through
 * the two listener interfaces. Each load method first stores the caller's controller and
 * parameters. It then hands itself and a monitor callback to the manager. When loading succeeds,
 * the ad list and a per-ad material flag array are kept. Material callbacks pick currentAdInfo,
 * and prepareToPlayAd dispatches it by play mode. prepareNextAd pulls the manager's next ad until
 * none remain. Timeouts and end events are posted as numbered messages to messageHandler. The same
 * fields (currentAdInfo, adIndex, countTimes) are shared by these callbacks and by the thread that
 * fetches video URLs.
 */
package com.ixraren.ottplayer.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixraren.ottplayer.ad.control.MarqueeAdController;
import com.ixraren.ottplayer.ad.entity.AdParam;
import com.ixraren.ottplayer.ad.entity.MarqueeStrategyInfo;
import com.ixraren.ottplayer.ad.entity.NatantStrategyInfo;
import com.ixraren.ottplayer.ad.entity.VastAdInfo;
import com.ixraren.ottplayer.ad.listener.AdStatusListner;
import com.ixraren.ottplayer.ad.listener.IAdMarqueeController;
import com.ixraren.ottplayer.ad.listener.IAdMonitorListener;
import com.ixraren.ottplayer.ad.listener.IAdNatantController;
import com.ixraren.ottplayer.ad.listener.IAdPauseController;
import com.ixraren.ottplayer.ad.listener.IAdPlayController;
import com.ixraren.ottplayer.ad.listener.IAdPlayStatusListener;
import com.ixraren.ottplayer.ad.listener.IPauseAdListener;
import com.ixraren.ottplayer.ad.slot.AdSlot;
import com.ixraren.ottplayer.ad.utils.AdUtils;
import com.ixraren.ottplayer.ad.utils.ConfigUtil;
import com.ixraren.ottplayer.ad.utils.NetworkUtils;
import com.ixraren.ottplayer.ad.utils.SystemUtil;
import com.ixraren.protocols.databean.AdStatisticsFields;
import com.ixraren.protocols.iplayer.IAdBootController;
import com.ixraren.protocols.storage.AdPosition;
import com.ixraren.protocols.utils.DeviceInfo;
import com.ixraren.protocols.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public final class VastAdController implements IAdPlayStatusListener,
        IPauseAdListener {

    /**
     * Set by the load methods. Tracking and request-error reports go to the first non-null
     * controller in the order play, pause, natant, boot, marquee, so a leftover play controller
     * takes priority over the others.
     */
    IAdPlayController playController;
    IAdPauseController pauseController;
    IAdNatantController natantController;
    IAdMarqueeController marqueeController;
    private AdStatusListner statusListener;
    /**
     * Set by loadVastAd and read without null checks in loadVastAd and saveLastAdWatchTime. It
     * also decides the midroll exception and wins over startAdParam in buildStatisticsFields.
     */
    AdParam adParam;
    private AdParam pendingAdParam;
    private AdParam startAdParam;
    AdSlot primarySlot;
    AdSlot secondarySlot;
    AdSlot tertiarySlot;

    /**
     * 当前广告信息
     */
    VastAdInfo currentAdInfo;

    /***
     * 广告信息列表
     */
    private ArrayList adInfoList;

    /**
     * 各广告素材加载状态数组，0：加载中，1：加载完毕
     */
    private volatile int[] materialLoadFlags;

    /**
     * 当前广告下标
     */
    private volatile int adIndex = -1;

    /**
     * 计时次数
     */
    private volatile int countTimes = -1;

    /**
     * Delayed sends of 20011 and 20012 act as timers here, and removeMessages with the same code
     * cancels them before they are delivered.
     */
    AdControlHandler messageHandler = new AdControlHandler(this);

    /**
     * 是否允许进行广告计时
     */
    boolean isAdCountEnabled = true;

    /**
     * Set by loadStartAd. When it is non-null, image failures and errors end in bootAdError
     * instead of moving to the next ad, and countdown ticks go to it rather than to
     * statusListener.
     */
    IAdBootController bootController;

    /**
     * Passed to every manager load call, and told onDisplayAdEnd whenever the ad sequence runs out
     * or an image cannot be read for the player.
     */
    IAdMonitorListener monitorListener = new AdMonitorCallback(this);

    /**
     * 公用Context
     */
    Context appContext = AdPlugin.appContext;

    /**
     * 广告资源管理者
     */
    VastAdInfoManager adSourceManager = new VastAdInfoManager();

    /**
     * Cancels only the pending 20011 message and leaves 20010 and 20012 queued before the manager
     * reports the countdown.
     */
    public final void cancelCountDown() {
        messageHandler.removeMessages(20011);
        if (adSourceManager != null) {
            adSourceManager.reportCountDown();
        }
    }

    /**
     * Removes every timer message code used in this class. It neither resets the counters nor
     * touches the manager, unlike destroyAd.
     */
    public final void cancelAllTimers() {
        messageHandler.removeMessages(20010);
        messageHandler.removeMessages(20011);
        messageHandler.removeMessages(20012);
    }

    /**
     * 状态监听器
     *
     * @param listener
     */
    public final void setStatusListener(AdStatusListner listener) {
        statusListener = listener;
    }

    /**
     * 调用此方法开始请求视频广告。
     *
     * @param param              广告请求参数
     * @param playStatuslistener 广告播放状态监听器
     */
    public final void loadVastAd(AdParam param, IAdPlayController playStatuslistener) {
        LogUtils.d("AD--", "loadVastAd.....");
        playController = playStatuslistener;
        adParam = param;
        // 按广告位取上次观看广告的时间
        adParam.setWatchTimeSinceLastAd(System.currentTimeMillis() / 1000
                - (adParam.getAdId().equals(AdPosition.VAST_PREROLL_AD) ? ConfigUtil
                .getLastAdWatchTime(appContext,
                        "PLAYER_LAST_AD_WATCHTIME").longValue()
                : (adParam.getAdId().equals(AdPosition.VAST_PAUSE_AD) ? ConfigUtil
                .getLastAdWatchTime(appContext,
                        "PAUSE_LAST_AD_WATCHTIME").longValue() : 0L)));

        // The manager reports back through this controller's listener methods, beginning with
        // onAdInfosLoadSucceed or onAdInfosLoadFailed.
        adSourceManager.loadVastAdInfo(appContext, param, this, monitorListener);
    }

    public final void loadStartAd(AdParam param, IAdBootController statuslistener) {
        LogUtils.d("AD--", "loadStartAd.....");
        bootController = statuslistener;
        startAdParam = param;

        // Without a context the failure message 20003 is posted at once and the manager is never
        // asked to load.
        if (appContext == null) {
            onAdInfosLoadFailed();
            LogUtils.e("AD--",
                    "loadStartAd with context is null, exit.");
            return;
        }
        adSourceManager.loadOpenAdInfo(appContext, startAdParam, this,
                monitorListener);
    }

    public final void loadPauseAd(AdParam param, IAdPauseController statuslistener) {
        LogUtils.d("AD--", "loadPauseAd.....");
        pauseController = statuslistener;
        // Only the pause controller is kept here. The bitmap later arrives through
        // onPauseAdLoaded.
        pendingAdParam = param;
        adSourceManager.loadPauseAdInfo(appContext, param, this,
                monitorListener);
    }

    public final void loadNatantAd(AdParam param, IAdNatantController natantStatuslistener) {
        LogUtils.d("AD--", "loadNatantAd.....");
        natantController = natantStatuslistener;
        adSourceManager.loadVastNatantAdInfo(appContext, param,
                this, monitorListener);
    }

    public final void loadMarqueeAd(AdParam param, MarqueeAdController marqueeStatuslistener) {
        LogUtils.d("AD--", "loadMarqueeAd.....");
        marqueeController = marqueeStatuslistener;
        pendingAdParam = param;
        adSourceManager.loadMarqueeAdInfo(appContext, param, this,
                monitorListener);
    }

    /**
     * 停止广告资源
     */
    public final void stopAdSource() {
        if (adSourceManager == null) {
            return;
        }
        adSourceManager.playPreviousAd();
    }

    /**
     * 启动广告资源
     */
    public final void startAdSource() {
        if (adSourceManager == null) {
            return;
        }
        adSourceManager.playNextAd();
    }

    /**
     * 在线播放当前广告，无可用地址时准备下一个广告
     */
    @Override
    public final void onAdOnlinePlay() {
        // The counter is incremented before the URL check. When prepareToPlayAd calls here it
        // first undoes its own increment, so the net effect is still one step per ad.
        adIndex++;
        // With no playable URL, control moves on to the manager's next ad, which may end the whole
        // sequence.
        if (currentAdInfo == null
                || currentAdInfo.currentMediaFile == null
                || TextUtils.isEmpty(currentAdInfo.currentMediaFile
                .getUrl())) {
            prepareNextAd();
            return;
        }
        if (bootController != null) {
            bootController.bootAdStarted();
        }
        if (currentAdInfo.playMode == VastAdInfo.PlayMode.IMAGE) {
            prepareImageAd(currentAdInfo);
        } else if (currentAdInfo.playMode == VastAdInfo.PlayMode.VIDEO) {
            LogUtils.d("AD--", "[VastAdController]"
                    + "[prepare to play ad with url "
                    + currentAdInfo.currentMediaFile.getUrl() + "]");
            // The manager's handler travels as the message object. The bundle carries the first
            // click-through URL, if any, and the media URL behind a fixed prefix.
            Handler uiHandler = adSourceManager.prepareCountDownHandler();
            Bundle data = new Bundle();
            if (currentAdInfo.videoClicks != null && currentAdInfo.videoClicks.size() > 0) {
                data.putString("click_trace",
                        ((VastAdInfo.InLine.Creative.Linear.ClickThrough) currentAdInfo.videoClicks.get(0)).getClickThroughUrl());
            }

            data.putString("video_ad_url", "pptv&ad:"
                    + currentAdInfo.currentMediaFile.getUrl());
            // Turns off the plain countdown, so a later startCountTime only arms 20011 with the
            // longer 15-second margin.
            isAdCountEnabled = false;
            Message message = Message.obtain();
            message.what = 20002;
            message.obj = uiHandler;
            message.setData(data);
            if (messageHandler != null) {
                messageHandler.sendMessage(message);
            }
        }
    }

    /**
     * 当素材文件下载完成时执行回调
     *
     * @param index
     * @param isBackupAd 是否为备用广告
     * @param adInfo
     */
    @Override
    public final void onAdMaterialLoadSucceed(int index, boolean isBackupAd,
                                              VastAdInfo adInfo) {
        String url = adInfo.currentMediaFile.getUrl();
        LogUtils.d("AD--", "condition onAdMaterialLoadSuccess index="
                + index + ", isBackupAd:" + isBackupAd + ", url="
                + url + ", adMaterialIndexs.length="
                + materialLoadFlags.length + " => 广告素材加载完成");

        String str = "";
        for (int i = 0; i < materialLoadFlags.length; i++) {
            str += materialLoadFlags[index] + " ";
        }

        // Marks this ad's material as loaded. The index must lie within the array built by
        // onAdInfosLoadSucceed.
        if (materialLoadFlags != null) {
            materialLoadFlags[index] = 1;
        }
        // Continues only when this index is the first loaded entry and no entry before it is still
        // loading. For example, flags {1,0} with index 0 break out, while {0,1} or {1,1} with
        // index 1 return early.
        for (int i = 0; i < materialLoadFlags.length; i++) {
            if (materialLoadFlags[i] == 0) {
                return;
            } else if (materialLoadFlags[i] == 1) {
                if (i != index) {
                    return;
                } else {
                    break;
                }
            }
        }

        // 加载第一条广告时，直接播放第一条广告(中插广告此处不播放)
        if (index == 0) {
            currentAdInfo = adInfo;
            if (adParam != null && AdPosition.VAST_MIDROLL_AD.equals(adParam.getAdId())) {
            } else if (messageHandler != null) {
                messageHandler.sendEmptyMessage(20001);
            }
        }
    }

    @Override
    public final void onAdMaterialLoadSucceed(int index) {
        LogUtils.i("AD--", "onAdMaterialLoadSucceed.....index is " + index);
        // Reads from the stored list, so onAdInfosLoadSucceed must already have run and the index
        // must be inside it.
        currentAdInfo = (VastAdInfo) adInfoList.get(index);
        if (adParam != null && AdPosition.VAST_MIDROLL_AD.equals(adParam.getAdId())) {
        } else {
            // While the manager's playing flag is true (set by onAdPaused, cleared on start and
            // resume), playback is not started again here.
            if (adSourceManager != null && adSourceManager.getAdPlaying()) {
                LogUtils.i("AD--", "[VastAdController][prepareToPlayAd getAdPause is true.]");
                return;
            }
            prepareToPlayAd();
        }
    }

    /**
     * Dispatches the current ad by play mode. HTML goes to the natant controller, MARQUEE to the
     * marquee controller, IMAGE to bitmap display, and VIDEO to a URL fetch or online play. Any
     * other mode posts 20007 through onAdPlayed, and a null ad moves on to the next one.
     */
    final void prepareToPlayAd() {
        if (currentAdInfo == null) {
            prepareNextAd();
            return;
        }
        adIndex++;
        if (currentAdInfo.playMode == VastAdInfo.PlayMode.HTML) {
            prepareHtmlAd(currentAdInfo);
        } else if (currentAdInfo.playMode == VastAdInfo.PlayMode.MARQUEE) {
            prepareMarqueeAd(currentAdInfo);
        } else if (currentAdInfo.playMode == VastAdInfo.PlayMode.IMAGE) {
            prepareImageAd(currentAdInfo);
        } else if (currentAdInfo.playMode == VastAdInfo.PlayMode.VIDEO) {
            // A downloaded file has its URL fetched on a new thread. Otherwise the increment is
            // undone because onAdOnlinePlay counts the ad itself.
            if (currentAdInfo.isFileDownSuc) {
                fetchVideoUrl(currentAdInfo);
            } else {
                adIndex -= 1;
                onAdOnlinePlay();
            }
        } else {
            LogUtils.i("AD--", "prepareToPlayAd.....playMode = "
                    + currentAdInfo.playMode);
            onAdPlayed();
        }
    }

    /**
     * 启动一个线程获取广告地址
     *
     * @param info
     */
    private void fetchVideoUrl(VastAdInfo info) {
        // The fetch runs on a plain background thread. Its callback holds this controller and the
        // ad, so the result re-enters this class off the main thread.
        VideoAdUrlCallback requestListener = new VideoAdUrlCallback(this, info);
        VideoUrlFetcher request = new VideoUrlFetcher(this, info, requestListener);
        new Thread(request).start();
        LogUtils.d("AD--", "getVideoAdUrl.....");
    }

    /**
     * 准备下一个广告
     */
    final void prepareNextAd() {
        LogUtils.d("AD--", "[VastAdController]" + "[prepareToPlayNextAd]");

        // The manager owns the list cursor. A null result reports display end and finishes through
        // onAdFinished, which posts 20004.
        currentAdInfo = adSourceManager.nextAdInfo();
        if (currentAdInfo == null) {
            if (monitorListener != null) {
                monitorListener.onDisplayAdEnd();
            }
            onAdFinished();
        } else {
            prepareToPlayAd();
        }
    }

    /**
     * 准备普通图片广告
     *
     * @param info
     */
    private void prepareImageAd(VastAdInfo info) {
        LogUtils.d("AD--", "prepareToPlayImageAd="
                + info.currentMediaFile.getUrl());
        String url = info.currentMediaFile.getUrl();
        // The image is read from local storage by its URL. On failure the file is deleted. A boot
        // caller then gets an error, a player caller moves to the next ad, and with neither the
        // method just returns.
        Bitmap bitmap = AdUtils.loadImgFromSdcard(appContext, url);
        if (bitmap == null) {
            // 图片读取失败，删除文件
            AdUtils.removeAdFile(url);
            if (bootController != null) {
                bootController.bootAdError();
            } else if (playController != null) {
                if (monitorListener != null) {
                    monitorListener.onDisplayAdEnd();
                }
                prepareNextAd();
            }
            return;
        }
        // The click-through is the first entry of videoClicks, or an empty string when there are
        // none.
        if (playController != null) {
            String clickTrace = "";
            if (info.videoClicks != null && info.videoClicks.size() > 0) {
                clickTrace = ((VastAdInfo.InLine.Creative.Linear.ClickThrough) info.videoClicks.get(0)).getClickThroughUrl();
            }
            playController.prepareToPlayImageAd(bitmap, clickTrace);
        }
        if (bootController != null) {
            bootController.bootAdStarted();
            bootController.prepareBootPlayImageAd(bitmap);
        }
        // Play and boot callers may both receive the same bitmap before the manager starts this
        // ad's countdown.
        startCountDown(info);
    }

    /**
     * 准备网页广告
     *
     * @param info
     */
    private void prepareHtmlAd(VastAdInfo info) {
        LogUtils.d("AD--", "prepareToPlayHTMLAd="
                + info.currentMediaFile.getUrl());
        // The URL comes from the first creative's IFrame resource rather than from
        // currentMediaFile. The ad is shown only when a natant controller exists and the URL is
        // non-empty, and in that case the countdown is released instead of started.
        String url = ((VastAdInfo.InLine.Creative) info.getInLine().getCreatives().get(0)).getLinear()
                .getIFrameResource().getIFrameResourceUrl();
        if (natantController != null && !TextUtils.isEmpty(url)) {
            natantController.prepareToPlayNatantAd(url);
            adSourceManager.releaseCountDown();
        }
    }

    /**
     * 准备跑马灯广告
     *
     * @param info
     */
    private void prepareMarqueeAd(VastAdInfo info) {
        LogUtils.d("AD--", "prepareToPlayMarqueeAd="
                + info.currentMediaFile.getUrl());
        MarqueeStrategyInfo marqueeinfo = new MarqueeStrategyInfo();
        // Every field is taken from the first creative. The start time is parsed as an int, so a
        // non-numeric value throws NumberFormatException. Time and font settings come from the
        // first extension, and type and image URL from the first media file.
        marqueeinfo.time = Integer.parseInt(((VastAdInfo.InLine.Creative.Linear.CreativeExtension) ((VastAdInfo.InLine.Creative) info.getInLine().
                getCreatives().get(0)).getLinear().getCreativeExtensions().get(0)).getStartTime());
        marqueeinfo.type = ((VastAdInfo.InLine.Creative.Linear.MediaFile) ((VastAdInfo.InLine.Creative) info.getInLine().
                getCreatives().get(0)).getLinear().getMediaFiles().get(0)).type;
        marqueeinfo.ImgUrl = ((VastAdInfo.InLine.Creative.Linear.MediaFile) ((VastAdInfo.InLine.Creative) info.getInLine().
                getCreatives().get(0)).getLinear().getMediaFiles().get(0)).url;
        marqueeinfo.duration = info.duration;
        marqueeinfo.horseFont = ((VastAdInfo.InLine.Creative.Linear.CreativeExtension) ((VastAdInfo.InLine.Creative) info.getInLine().
                getCreatives().get(0)).getLinear().getCreativeExtensions().get(0)).getHorseFont();
        marqueeinfo.horseFontColor = ((VastAdInfo.InLine.Creative.Linear.CreativeExtension) ((VastAdInfo.InLine.Creative) info.getInLine().
                getCreatives().get(0)).getLinear().getCreativeExtensions().get(0)).getHorseFontColor();
        marqueeinfo.horseImgColor = ((VastAdInfo.InLine.Creative.Linear.CreativeExtension) ((VastAdInfo.InLine.Creative) info.getInLine().
                getCreatives().get(0)).getLinear().getCreativeExtensions().get(0)).getHorseImgColor();
        // Shown only when a marquee controller exists and the image URL is non-empty, and then the
        // countdown is released instead of started.
        if (marqueeController != null && !TextUtils.isEmpty(marqueeinfo.ImgUrl)) {
            marqueeController.prepareToPlayMarqueeAd(marqueeinfo);
            adSourceManager.releaseCountDown();
        }
    }

    public final void startMaterialLoad() {
        adSourceManager.stopCurrentAd();
    }

    /**
     * 开始当前广告的计时
     */
    private void startCountDown(VastAdInfo info) {
        adSourceManager.startCountDown(info);
    }

    /**
     * 恢复广告数据
     */
    public final void restoreAdState() {
        // For the carousel preroll, the list's first ad becomes current again unless the index is
        // already 0. Every other placement resets the manager's cursor to -1 and takes its next
        // ad.
        if (adParam != null && adParam.getAdId().equals(AdPosition.CARSOUSE_PREROLL_AD)) {
            if (adIndex != 0) {
                if (adInfoList != null && adInfoList.size() > 0) {
                    currentAdInfo = (VastAdInfo) adInfoList.get(0);
                }
            }
        } else if (adSourceManager != null) {
            adSourceManager.adIndex = -1;
            currentAdInfo = adSourceManager.nextAdInfo();

        }
        // Both paths reset the local counter and the manager's countdown thread. The manager is
        // dereferenced here without the null check used above.
        adIndex = -1;
        adSourceManager.resetCountDownThread();
    }

    @Override
    public final void onAdInfosLoadSucceed(ArrayList infos) {
        LogUtils.i("AD--", "ottad condition onAdInfosLoadSuccess => 广告信息加载完成" + infos.size());
        // Keeps one flag per ad. All flags are 0 (loading) until the material callbacks set them
        // to 1.
        adInfoList = infos;

        materialLoadFlags = new int[adInfoList.size()];

        for (int i = 0; i < materialLoadFlags.length; i++) {
            materialLoadFlags[i] = 0;
        }
        // A natant caller receives one strategy per ad, in list order, holding the start time,
        // IFrame URL and duration. onAdStarted later indexes adInfoList by position.
        if (natantController != null) {
            ArrayList<NatantStrategyInfo> natantinfoList = new ArrayList<NatantStrategyInfo>();
            for (VastAdInfo info : (ArrayList<VastAdInfo>) adInfoList) {
                NatantStrategyInfo natantinfo = new NatantStrategyInfo();
                natantinfo.time = Integer.parseInt(((VastAdInfo.InLine.Creative.Linear.CreativeExtension) ((VastAdInfo.InLine.Creative) info.getInLine().
                        getCreatives().get(0)).getLinear().getCreativeExtensions().get(0)).getStartTime());
                natantinfo.url = ((VastAdInfo.InLine.Creative) info.getInLine().getCreatives().get(0)).getLinear()
                        .getIFrameResource().getIFrameResourceUrl();
                natantinfo.duration = info.duration;
                natantinfoList.add(natantinfo);
            }
            natantController.onAdInfoloaded(natantinfoList);
        }
        // A marquee caller receives one strategy per ad with start time, media type, image URL and
        // duration. Font and colour fields are filled only in prepareMarqueeAd.
        if (marqueeController != null) {
            ArrayList<MarqueeStrategyInfo> marqueeinfoList = new ArrayList<MarqueeStrategyInfo>();
            for (VastAdInfo info : (ArrayList<VastAdInfo>) adInfoList) {
                MarqueeStrategyInfo marqueeinfo = new MarqueeStrategyInfo();
                marqueeinfo.time = Integer.parseInt(((VastAdInfo.InLine.Creative.Linear.CreativeExtension) ((VastAdInfo.InLine.Creative) info.getInLine().
                        getCreatives().get(0)).getLinear().getCreativeExtensions().get(0)).getStartTime());
                marqueeinfo.type = ((VastAdInfo.InLine.Creative.Linear.MediaFile) ((VastAdInfo.InLine.Creative) info.getInLine().
                        getCreatives().get(0)).getLinear().getMediaFiles().get(0)).type;
                marqueeinfo.ImgUrl = ((VastAdInfo.InLine.Creative.Linear.MediaFile) ((VastAdInfo.InLine.Creative) info.getInLine().
                        getCreatives().get(0)).getLinear().getMediaFiles().get(0)).url;
                marqueeinfo.duration = info.duration;
                marqueeinfoList.add(marqueeinfo);
            }
            marqueeController.onAdInfoloaded(marqueeinfoList);
        }

    }

    @Override
    public final void onAdInfosLoadFailed() {
        // On failure the only action is posting 20003. Counters and the current ad are left
        // untouched.
        if (messageHandler != null) {
            messageHandler
                    .sendEmptyMessage(20003);
        }
    }

    @Override
    public final void onAdMaterialLoadFail() {
        LogUtils.i("AD--", "onAdMaterialLoadFail");
        // A boot caller is told of the error first. The skip path then resets both counters and
        // posts 20005.
        if (bootController != null) {
            bootController.bootAdError();
        }
        onAdSkip();
    }

    @Override
    public final void onAdFinished() {
        LogUtils.d("AD--", "onAdFinished");
        // Both counters return to -1 before 20004 is posted, so a new sequence starts counting
        // from scratch.
        adIndex = -1;
        countTimes = -1;
        if (messageHandler != null) {
            messageHandler
                    .sendEmptyMessage(20004);
        }
    }

    /**
     * 销毁
     */
    public final void destroyAd() {
        LogUtils.d("AD--", "destory ad in VastAdController");
        // Removes the same three messages as cancelAllTimers, resets both counters and destroys
        // the manager. Other message codes already queued stay pending.
        messageHandler.removeMessages(20010);
        messageHandler
                .removeMessages(20011);
        messageHandler.removeMessages(20012);
        adIndex = -1;
        countTimes = -1;
        if (adSourceManager != null) {
            adSourceManager.destroyAd();
        }
    }

    @Override
    public final void onAdPaused() {
        // Pausing cancels every timer so none fires during the pause, and it sets the manager flag
        // that blocks onAdMaterialLoadSucceed(int) from starting playback.
        messageHandler.removeMessages(20010);
        messageHandler
                .removeMessages(20011);
        messageHandler.removeMessages(20012);
        adSourceManager.setAdPlaying(true);
    }

    @Override
    public final void onAdStarted(int adPosition) {

        // Reads adInfoList.size() directly, so it requires onAdInfosLoadSucceed to have run first.
        LogUtils.d("AD--", "onAdStarted: mCountTimes=" + countTimes
                + ", mCurrentAdIndex=" + adIndex + "adPostion" + adPosition + "size" + adInfoList.size());
        if (bootController != null) {
            bootController.bootAdStarted();
        }
        if (statusListener != null) {
            statusListener.onAdStarted(adPosition);
        }
        // Clears the manager's playing flag before any ad is dispatched.
        adSourceManager.setAdPlaying(false);
        // Natant and marquee callers pick the ad at the given position and attach a fresh
        // AdMonitor before dispatch.
        if (natantController != null && adInfoList != null && adInfoList.size() >= adPosition) {
            currentAdInfo = (VastAdInfo) adInfoList.get(adPosition);
            currentAdInfo.monitor = new AdMonitor();
        }
        if (marqueeController != null && adInfoList != null && adInfoList.size() >= adPosition) {
            currentAdInfo = (VastAdInfo) adInfoList.get(adPosition);
            currentAdInfo.monitor = new AdMonitor();
        }
        prepareToPlayAd();
    }

    /**
     * 是否有当前广告
     *
     * @return
     */
    public final boolean hasCurrentAd() {
        return currentAdInfo != null;
    }

    /**
     * 开始广告计时
     */
    public final void startCountTime() {
        // Clears any pending 20010 first, so repeated calls do not stack.
        messageHandler.removeMessages(20010);
        if (currentAdInfo == null) {
            LogUtils.d("AD--",
                    "startCountTime fail because currentAdInfo = "
                            + currentAdInfo);
            return;
        }
        // With counting enabled, the manager runs the countdown and video ads also arm 20011 after
        // duration plus 5 s, so a 15 s ad arms it at 20000 ms. With counting disabled, as after
        // onAdOnlinePlay, only 20011 is armed, after duration plus 15 s, which gives 30000 ms for
        // the same ad.
        if (isAdCountEnabled) {
            startCountDown(currentAdInfo);
            if (currentAdInfo != null
                    && VastAdInfo.PlayMode.VIDEO == currentAdInfo.playMode) {
                messageHandler
                        .sendEmptyMessageDelayed(
                                20011,
                                currentAdInfo.duration * 1000 + 5000);
            }
        } else {
            messageHandler.sendEmptyMessageDelayed(
                    20011,
                    currentAdInfo.duration * 1000 + 15000);
        }
    }

    @Override
    public final void onAdResumed() {
        LogUtils.e("AD--", "onAdResumed: mCountTimes=" + countTimes
                + ", mCurrentAdIndex=" + adIndex);
        adSourceManager.setAdPlaying(false);
    }

    @Override
    public final void onTimesCountDown(int mRemainTime, int mTotalTime) {
        // When a boot caller exists it receives both remaining and total time. Otherwise only the
        // remaining time reaches statusListener.
        if (bootController != null) {
            bootController.bootAdcountDown(mRemainTime, mTotalTime);
        } else if (statusListener != null) {
            statusListener.onAdCountDown(mRemainTime);
        }
    }

    @Override
    public final void onAdPlayed() {
        if (messageHandler != null) {
            messageHandler
                    .sendEmptyMessage(20007);
        }
    }

    @Override
    public final void onAdError(int what, int extra) {
        LogUtils.e("pptv_sdk", "onAdError: what=" + what + ", extra="
                + extra);
        // The pair (-1, -1) is the value playNextAdAfterError sends after it has already advanced.
        // It is only forwarded to statusListener, so it never skips a second ad.
        if (what == -1 && extra == -1) {
            if (statusListener != null) {
                statusListener.onAdError(what, extra);
            }
            return;
        }

        // Boot ads stop with an error. Other placements notify the listener and move on to the
        // next ad.
        if (bootController != null) {
            bootController.bootAdError();
        } else {
            if (statusListener != null) {
                statusListener.onAdError(what, extra);
            }
            prepareNextAd();
        }
    }

    @Override
    public final void onAdBufferStart() {
        // If buffering lasts longer than 5 s, 20012 is delivered. onAdBufferEnd removes it before
        // that when buffering ends in time.
        messageHandler.sendEmptyMessageDelayed(
                20012, 5000L);
    }

    @Override
    public final void onAdBufferEnd() {
        messageHandler.removeMessages(20012);
    }

    @Override
    public final void onAdBuffering(boolean isVisible) {

    }

    @Override
    public final void onAdDownloadBegin() {

    }

    @Override
    public final void onAdInfosLoading() {
        if (statusListener != null) {
            statusListener.onAdLoading();
        }
    }

    /**
     * 广告尺寸变化时通知状态监听器
     */
    @Override
    public final void onAdSizeChanged(int mode, int statusheight) {
        if (statusListener != null) {
            statusListener.onAdSizeChanged(mode, statusheight);
        }
    }

    @Override
    public final void onAdSkip() {
        // Resets the counters like onAdFinished but posts 20005 instead of 20004.
        adIndex = -1;
        countTimes = -1;
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(20005);
        }
    }

    @Override
    public final void onTrackingSend(AdStatisticsFields param) {
        // Only one controller receives the event, chosen in the priority order play, pause,
        // natant, boot, marquee.
        if (playController != null) {
            playController.sendTracking(param);
        } else if (pauseController != null) {
            pauseController.sendTracking(param);
        } else if (natantController != null) {
            natantController.sendTracking(param);
        } else if (bootController != null) {
            bootController.sendTracking(param);
        } else if (marqueeController != null) {
            marqueeController.sendTracking(param);
        }
    }

    @Override
    public final void onAdRequestError(AdStatisticsFields param) {
        // Follows the same priority order as onTrackingSend.
        if (playController != null) {
            playController.adRequestError(param);
        } else if (pauseController != null) {
            pauseController.adRequestError(param);
        } else if (natantController != null) {
            natantController.adRequestError(param);
        } else if (bootController != null) {
            bootController.adRequestError(param);
        } else if (marqueeController != null) {
            marqueeController.adRequestError(param);
        }
    }

    /**
     * 播放超时上报
     *
     * @param param
     */
    public final void reportPlayTimeOut(AdStatisticsFields param) {
        // Only the play and boot controllers take timeout reports. The play controller wins when
        // both are set.
        if (playController != null) {
            playController.sendAdPlayTimeOut(param);
        } else if (bootController != null) {
            bootController.sendAdPlayTimeOut(param);
        }
    }

    /**
     * 生成统计的参数
     *
     * @param eventType 事件类型
     * @return 参数对象
     */
    public final AdStatisticsFields buildStatisticsFields(int eventType) {
        // Placement fields come from adParam, or from startAdParam when adParam is null. Ad fields
        // are filled only when there is a current ad. lc is "1" for a downloaded file and "2"
        // otherwise.
        AdStatisticsFields statFields = new AdStatisticsFields();
        statFields.aci = SystemUtil.getDidOrMacValue(appContext);
        if (adParam != null) {
            statFields.posId = adParam.getAdId();
            statFields.vv = adParam.getVvid();
        } else if (startAdParam != null) {
            statFields.posId = startAdParam.getAdId();
            statFields.vv = startAdParam.getVvid();
        }
        if (currentAdInfo != null) {
            statFields.aid = currentAdInfo.getId();
            statFields.mul = currentAdInfo.currentMediaFile.getUrl();
            statFields.mtp = currentAdInfo.currentMediaFile.type;
            statFields.lc = currentAdInfo.isFileDownSuc ? "1" : "2";
        }
        statFields.plf = DataService.getPlatform();
        statFields.osv = android.os.Build.VERSION.RELEASE;
        try {
            // Version and manufacturer are URL-encoded as UTF-8. If encoding throws, both fields
            // stay unset and the rest of the fields are still built.
            statFields.ver = URLEncoder.encode(
                    DeviceInfo.getAppVersionName(appContext), "UTF-8");
            statFields.make = URLEncoder
                    .encode(android.os.Build.MANUFACTURER, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        statFields.net_tp = "" + NetworkUtils.getConnectionType(appContext);
        statFields.cnt = "1";
        // Counts and event type are sent as strings. cnt is always "1" per call.
        statFields.et = "" + eventType;
        return statFields;
    }

    @Override
    public final void onPauseAdLoading() {
        if (pauseController != null) {
            pauseController.onAdLoading();
        }
    }

    @Override
    public final void onAdinfoloaded() {
        if (pauseController != null) {
            pauseController.onAdInfoLoaded();
        }
    }

    @Override
    public final void onPauseAdLoadingError() {
        if (pauseController != null) {
            pauseController.onAdLoadError();
        }
    }

    @Override
    public final void onPauseAdLoaded(Bitmap bitmap) {
        // The bitmap reaches the handler as message 20008 rather than going to pauseController
        // directly.
        Message imageMsg = Message.obtain();
        imageMsg.what = 20008;
        imageMsg.obj = bitmap;
        if (messageHandler != null) {
            messageHandler.sendMessage(imageMsg);
        }
    }

    /**
     * 按广告位记录本次观看广告的时间
     */
    final void saveLastAdWatchTime() {
        // Writes epoch seconds under the same keys that loadVastAd reads. Other placements store
        // nothing, and adParam must be non-null.
        long now = System.currentTimeMillis() / 1000L;
        if (adParam.getAdId().equals(AdPosition.VAST_PREROLL_AD)) {
            ConfigUtil.putLastAdWatchTime(appContext, "PLAYER_LAST_AD_WATCHTIME", now);
            return;
        }
        if (adParam.getAdId().equals(AdPosition.VAST_PAUSE_AD)) {
            ConfigUtil.putLastAdWatchTime(appContext, "PAUSE_LAST_AD_WATCHTIME", now);
        }
    }

    /**
     * 当前广告出错后切换到下一个广告
     */
    final void playNextAdAfterError() {
        // Advances before notifying, because the (-1, -1) error only informs the listener and does
        // not move on itself. An empty list then finishes, and otherwise the new ad is dispatched.
        currentAdInfo = adSourceManager.nextAdInfo();
        onAdError(-1, -1);
        if (currentAdInfo == null) {
            if (monitorListener != null) {
                monitorListener.onDisplayAdEnd();
            }
            onAdFinished();
            return;
        }
        prepareToPlayAd();
    }
}
