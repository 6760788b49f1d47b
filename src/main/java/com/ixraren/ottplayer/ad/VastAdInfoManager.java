/*
 * Starts loader threads for five ad placements (pre-roll, boot, pause, floating and marquee), then
 * moves parsed VAST ads through material checks, countdown and tracking reports. Each load method
 * stores the caller's context, parameters and listeners in fields shared by the whole manager and
 * hands only `this` to the new thread, so a later load call replaces what an earlier one stored.
 * parseVastAdInfo flattens an inline or wrapper tree into the flat tracking, impression and
 * media-file fields of a VastAdInfo. downloadMediaFile, requestAdMediaFileMaterial,
 * loadPauseAdImage and downloadVideoMaterial then check or fetch that material. During playback
 * adInfos and adIndex pick the current ad, startCountDown or prepareCountDownHandler set the
 * countdown figures, and reportCountDown and sendProgressTracking turn progress into tracking
 * requests and listener callbacks, until destroyAd tears threads and listeners down.
 */
package com.ixraren.ottplayer.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.ixraren.ottplayer.ad.entity.AdLocation;
import com.ixraren.ottplayer.ad.entity.AdParam;
import com.ixraren.ottplayer.ad.entity.VastAdInfo;
import com.ixraren.ottplayer.ad.listener.IAdMonitorListener;
import com.ixraren.ottplayer.ad.listener.IAdPlayStatusListener;
import com.ixraren.ottplayer.ad.listener.IPauseAdListener;
import com.ixraren.ottplayer.ad.request.AdRequest;
import com.ixraren.ottplayer.ad.request.AdRequestImpl;
import com.ixraren.ottplayer.ad.utils.AdUtils;
import com.ixraren.ottplayer.ad.utils.CookieUtils;
import com.ixraren.ottplayer.ad.utils.DataCommon;
import com.ixraren.ottplayer.ad.utils.NetworkUtils;
import com.ixraren.ottplayer.ad.utils.SystemUtil;
import com.ixraren.ottplayer.ad.utils.ThreadPool;
import com.ixraren.protocols.databean.AdStatisticsFields;
import com.ixraren.protocols.storage.AdPosition;
import com.ixraren.protocols.utils.DeviceInfo;
import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.protocols.utils.TimeUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 广告数据加载管理类，异步加载广告信息
 */
public final class VastAdInfoManager {

    // 前贴广告加载线程
    private LoadVastAdThread vastAdThread;

    // 暂停广告加载线程
    private LoadPauseAdThread pauseAdThread;

    // 滚动广告加载线程
    private LoadMarqueeAdThread marqueeAdThread;

    // 开机广告加载线程
    private LoadOpenAdThread openAdThread;

    // 浮层广告加载线程
    private LoadHtmlAdThread natantAdThread;

    // 保存请求广告信息
    volatile ArrayList vastAdInfos = null;

    /**
     * Receives played, finished, download-begin, request-error and tracking callbacks. skipAd and
     * destroyAd set it to null, after which those callbacks reach no player.
     */
    IAdPlayStatusListener playStatusListener;

    /**
     * Told when material downloads begin and end and when ad display ends; destroyAd clears it.
     */
    IAdMonitorListener monitorListener;

    /**
     * Duration in seconds of the ad the countdown was last prepared for; reportCountDown passes it
     * as the elapsed value for progress tracking.
     */
    int totalDuration; // 当前广告时长

    /**
     * Position of the current ad in adInfos. nextAdInfo increments it before reading, and
     * computeRemainDuration and prepareCountDownHandler read from it; nothing in this class sets
     * it back to zero.
     */
    public int adIndex = 0;

    /**
     * Remaining seconds across the current ad and all later ones, set from computeRemainDuration;
     * reportCountDown treats zero or below as the end of all ads.
     */
    public int countDown;

    /**
     * Copy of totalDuration taken whenever a countdown is prepared.
     */
    int countDownDuration;

    /**
     * Context from the latest load call, used for cookies, network checks, image loading and
     * tracking sends.
     */
    Context context;

    /**
     * Parameters from the latest load call. buildStatisticsFields reads it without a null check,
     * so statistics built before any load call throw.
     */
    AdParam adParam;

    /**
     * Ad whose ID goes into statistics; set by nextAdInfo, startCountDown, prepareCountDownHandler
     * and, when a pause listener exists, loadPauseAdImage.
     */
    VastAdInfo currentAdInfo;

    /**
     * Replaced with a new Condition from lock on every startCountDown call.
     */
    private Condition countDownCondition;

    /**
     * Ads that playback walks through by adIndex; separate from vastAdInfos, which only
     * playPreviousAd and playNextAd read.
     */
    volatile ArrayList adInfos = null;

    /**
     * Source of countDownCondition.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Changed only through setAdPlaying, and reset to false when a countdown thread is stopped or
     * released.
     */
    private boolean adPlaying = false;

    /**
     * Non-null while a thread started by startCountDown is active; every stop, release and reset
     * path sets it back to null.
     */
    private CountDownThread countDownThread;
    // 倒计时Handler
    private Handler countDownHandler;

    // 倒计时handlerThread
    private HandlerThread countDownHandlerThread;

    // 暂停广告监听
    IPauseAdListener pauseAdListener;

    private volatile ArrayList pendingAdInfos = null;

    /**
     * 加载前贴片广告信息
     */
    public final void loadVastAdInfo(Context context,
                                     AdParam adParam,
                                     IAdPlayStatusListener vastPlayerAdListener,
                                     IAdMonitorListener adMonitorListener) {
        // The shared fields are assigned before the loader thread is created and started, since
        // the thread receives only this manager. Any exception here, including one from
        // AdSdkInitializer, is logged and swallowed and no listener callback is sent.
        LogUtils.i("AD--", "[msg][ad][VastAdInfoManager][loadVastAdInfo]");
        try {
            this.context = context;
            this.adParam = adParam;
            this.playStatusListener = vastPlayerAdListener;
            this.monitorListener = adMonitorListener;

            AdSdkInitializer.initialize();
            vastAdThread = new LoadVastAdThread(this);
            vastAdThread.start();
        } catch (Exception e) {
            LogUtils.e("AD--", "OttAds" + e.toString());
        }
    }

    /**
     * 加载开机广告信息
     */
    public final void loadOpenAdInfo(Context context,
                                     AdParam adParam,
                                     IAdPlayStatusListener vastPlayerAdListener,
                                     IAdMonitorListener adMonitorListener) {
        // Unlike the other load methods this one has no try/catch, so an exception from
        // initialization or thread start reaches the caller.
        LogUtils.i("AD--", "[msg][ad][VastAdInfoManager][loadOpenAdInfo]");
        this.context = context;
        this.adParam = adParam;
        this.playStatusListener = vastPlayerAdListener;
        this.monitorListener = adMonitorListener;

        AdSdkInitializer.initialize();
        openAdThread = new LoadOpenAdThread(this);
        openAdThread.start();
    }

    /**
     * 加载暂停广告信息
     */
    public final void loadVastPauseAdInfo(Context context,
                                          AdParam adParam,
                                          IPauseAdListener vastPlayerAdListener,
                                          IAdMonitorListener adMonitorListener) {
        // Stores the listener in pauseAdListener instead of playStatusListener; playStatusListener
        // keeps whatever an earlier load set, and sendTrackingEvent prefers that one when both are
        // present.
        LogUtils.i("AD--", "[msg][ad][VastAdInfoManager][loadVastPauseAdInfo]");
        try {
            this.context = context;
            this.adParam = adParam;
            this.pauseAdListener = vastPlayerAdListener;
            this.monitorListener = adMonitorListener;

            AdSdkInitializer.initialize();
            pauseAdThread = new LoadPauseAdThread(this);
            pauseAdThread.start();
        } catch (Exception e) {
            LogUtils.e("AD--", "OttAds" + e.toString());
        }
    }

    /**
     * 加载浮层广告信息
     */
    public final void loadVastNatantAdInfo(Context context,
                                           AdParam adParam,
                                           IAdPlayStatusListener vastPlayerAdListener,
                                           IAdMonitorListener adMonitorListener) {
        // Same sequence as loadVastAdInfo, starting a LoadHtmlAdThread.
        LogUtils.i("AD--", "[msg][ad][VastAdInfoManager][loadVastNatantAdInfo]");
        try {
            this.context = context;
            this.adParam = adParam;
            this.playStatusListener = vastPlayerAdListener;
            this.monitorListener = adMonitorListener;

            AdSdkInitializer.initialize();
            natantAdThread = new LoadHtmlAdThread(this);
            natantAdThread.start();
        } catch (Exception e) {
            LogUtils.e("AD--", "OttAds" + e.toString());
        }
    }

    /**
     * 加载滚动广告信息
     */
    public final void loadMarqueeAdInfo(Context context,
                                        AdParam adParam,
                                        IAdPlayStatusListener vastPlayerAdListener,
                                        IAdMonitorListener adMonitorListener) {
        // Same sequence with LoadMarqueeAdThread. Each placement has its own loader field, so
        // loaders of different types can run together while sharing the context, parameter and
        // listener fields.
        LogUtils.i("AD--", "[msg][ad][VastAdInfoManager][loadMarqueeAdInfo]");
        try {
            this.context = context;
            this.adParam = adParam;
            this.playStatusListener = vastPlayerAdListener;
            this.monitorListener = adMonitorListener;

            AdSdkInitializer.initialize();
            marqueeAdThread = new LoadMarqueeAdThread(this);
            marqueeAdThread.start();
        } catch (Exception e) {
            LogUtils.e("AD--", "OttAds" + e.toString());
        }
    }

    /**
     * Builds the request from the aduid cookie stored for DataCommon.VAST_AD_INFO_BASE_URL, the
     * vvid when adParam is set, and device and app details.
     */
    protected final AdRequest buildAdRequest(boolean isPreLoadOrNot) {
        AdRequest adRequest = new AdRequestImpl();
        adRequest.setAdUid(CookieUtils.getCookieByKey(context, DataCommon.VAST_AD_INFO_BASE_URL, "aduid"));
        if (adParam != null) {
            adRequest.setVvid(adParam.getVvid());
        }

        // App 播放类型，固定为aph
        adRequest.setPlayType("aph");
        // The position is the pre-roll one whichever placement builds the request.
        adRequest.setAdPosition(AdPosition.VAST_PREROLL_AD);
        adRequest.setOsVersion(Build.VERSION.RELEASE);
        adRequest.setAppVersion(DeviceInfo.getAppVersionName(context));
        adRequest.setManufacturer(Build.MANUFACTURER);
        adRequest.setCityCode(AdLocation.getinstance().getCityCode());

        return adRequest;
    }

    /**
     * 以起始进度上报第一条广告的监测
     */
    public final void playPreviousAd() {
        // Reads vastAdInfos, not adInfos; with no list or an empty list nothing is reported.
        if (vastAdInfos == null || vastAdInfos.isEmpty()) {
            return;
        }
        // Passes the first ad's full duration as elapsed seconds and 1 as state; the ad's monitor
        // in sendProgressTracking decides which event, if any, fires.
        sendProgressTracking(this.context, ((VastAdInfo) vastAdInfos.get(0)).duration, 1,
                (VastAdInfo) vastAdInfos.get(0));
    }

    /**
     * 以结束进度上报第一条广告的监测
     */
    public final void playNextAd() {
        if (vastAdInfos == null || vastAdInfos.isEmpty()) {
            return;
        }
        // Both elapsed and state are the ad's duration, so a 15-second ad gives
        // sendProgressTracking(context, 15, 15, ad).
        sendProgressTracking(this.context, ((VastAdInfo) vastAdInfos.get(0)).duration,
                ((VastAdInfo) vastAdInfos.get(0)).duration,
                (VastAdInfo) vastAdInfos.get(0));
    }

    /**
     * 启动线程更新开机广告素材
     */
    public final synchronized void updateOpenAd() {
        // The synchronized modifier only covers creating and starting the thread;
        // MigrateAndDownloadTask runs outside the lock, so two calls can run two tasks at once.
        LogUtils.i("AD--", "[msg][ad][VastAdInfoManager][updateOpenAd]");
        Thread thread = new Thread(new MigrateAndDownloadTask(this));
        thread.start();
    }

    /**
     * 解析VastAdInfo对象
     */
    private void parseVastAdInfo(VastAdInfo vastAdInfo) {
        // Fills the flat fields of the ad from its parsed tree: impressions, tracking events,
        // click data, media file, duration, play mode and backup ad. Any exception is logged and
        // leaves the object as far as it had been filled.
        try {
            // BEGIN 解析URL地址，Mediafile，Duration
            VastAdInfo.InLine.Creative.Linear.MediaFile mediaFile = null;// 存放MediaFile内容
            // seconds stays 0 and backUp stays null unless found below.
            int seconds = 0;// 存放Duration的内容
            VastAdInfo backUp = null;// 备用广告
            // INLINE_FIRST takes everything, including the media file, from the inline element. A
            // missing creative, linear or media file returns early with playMode, duration and
            // currentMediaFile untouched and no backup parsed.
            if (vastAdInfo.getOrder() == VastAdInfo.AdOrder.INLINE_FIRST && vastAdInfo.getInLine() != null) {
                // 获取第一方监测链接
                if (vastAdInfo.getInLine().getImpressions() != null && !vastAdInfo.getInLine().getImpressions().isEmpty()) {
                    // addAll appends, so parsing the same object twice doubles its impressions and
                    // tracking lists; sendProgressTracking removes repeated URLs before sending.
                    vastAdInfo.impressions.addAll(vastAdInfo.getInLine().getImpressions());
                }
                List creatives = vastAdInfo.getInLine().getCreatives();
                if (creatives == null || creatives.isEmpty() || creatives.size() == 0) {
                    return;
                }
                // Only the first creative is used, and below only its first media file.
                VastAdInfo.InLine.Creative.Linear linear = ((VastAdInfo.InLine.Creative) creatives
                        .get(0)).getLinear();
                if (linear == null) {
                    return;
                }

                if (linear.getMediaFiles() == null || linear.getMediaFiles().isEmpty()) {
                    return;
                }

                mediaFile = (VastAdInfo.InLine.Creative.Linear.MediaFile) linear.getMediaFiles()
                        .get(0);
                if (linear.getDuration() != null) {
                    // Duration text converted to whole seconds; 0 when the linear has none.
                    seconds = TimeUtil.getSeconds(linear.getDuration());
                }
                // Linear-level tracking events, click trackings and video clicks are appended to
                // the ad's own lists, which the reporting methods read later.
                if (vastAdInfo.trackingEvents != null) {
                    vastAdInfo.trackingEvents.addAll(linear.getTrackingEvents());
                }
                if (vastAdInfo.clickTrackings != null) {
                    vastAdInfo.clickTrackings.addAll(linear.getClickTrackings());
                }
                if (vastAdInfo.videoClicks != null) {
                    vastAdInfo.videoClicks.addAll(linear.getVideoClicks());
                }
                // 获取监测配置、静音和广告主
                if (linear.getCreativeExtensions() != null && !linear.getCreativeExtensions().isEmpty()) {
                    // Only the first creative extension supplies the monitor configuration, mute
                    // flag and owner.
                    VastAdInfo.InLine.Creative.Linear.CreativeExtension creativeExtension =
                            (VastAdInfo.InLine.Creative.Linear.CreativeExtension) linear.getCreativeExtensions().get(0);
                    vastAdInfo.sdkMonitor = creativeExtension.getSdkMonitor();
                    vastAdInfo.mute = creativeExtension.getMute();
                    vastAdInfo.owner = creativeExtension.getOwner();
                }
                // 获取备用广告
                if (vastAdInfo.getInLine().getExtensions() != null && !vastAdInfo.getInLine().getExtensions().isEmpty()) {
                    VastAdInfo.InLine.Creative.Linear.Extension extension =
                            (VastAdInfo.InLine.Creative.Linear.Extension) vastAdInfo.getInLine().getExtensions().get(0);
                    // Only the first backup ad of the first extension is kept; it is parsed after
                    // the main ad at the end of this method.
                    List<VastAdInfo> backupAds = extension.getBackupAdList();
                    if (backupAds != null && !backupAds.isEmpty()) {
                        backUp = backupAds.get(0);
                    }
                }
            } else if (vastAdInfo.getOrder() == VastAdInfo.AdOrder.WRAPPER_FIRST && vastAdInfo.getWrapper() != null) {
                // 获取第一方监测链接

                if (vastAdInfo.getWrapper().getImpressions() != null && !vastAdInfo.getWrapper().getImpressions().isEmpty()) {
                    // WRAPPER_FIRST: the wrapper supplies impressions and tracking but no media
                    // file; the media file and duration come only from the third-party ad further
                    // down.
                    vastAdInfo.impressions.addAll(vastAdInfo.getWrapper().getImpressions());
                }
                // 中间层获取监测链接，静音
                List creatives = vastAdInfo.getWrapper().getCreatives();
                if (creatives == null || creatives.isEmpty()) {
                    return;
                }
                VastAdInfo.InLine.Creative.Linear linear = ((VastAdInfo.InLine.Creative) creatives
                        .get(0)).getLinear();
                if (linear == null) {
                    return;
                }
                vastAdInfo.trackingEvents.addAll(linear.getTrackingEvents());
                vastAdInfo.clickTrackings.addAll(linear.getClickTrackings());
                vastAdInfo.videoClicks.addAll(linear.getVideoClicks());
                // 获取监测配置和静音
                if (linear.getCreativeExtensions() != null && !linear.getCreativeExtensions().isEmpty()) {
                    VastAdInfo.InLine.Creative.Linear.CreativeExtension creativeExtension =
                            (VastAdInfo.InLine.Creative.Linear.CreativeExtension) linear.getCreativeExtensions().get(0);
                    vastAdInfo.sdkMonitor = creativeExtension.getSdkMonitor();
                    vastAdInfo.mute = creativeExtension.getMute();
                }
                // 获取第三方
                VastAdInfo thirdInfo = vastAdInfo.getThirdAdInfo();
                // Third-party inline data is merged into the same lists, so one ad carries both
                // wrapper and third-party URLs. Without a third-party ad mediaFile stays null and
                // the method returns before any play mode is set.
                if (thirdInfo != null) {
                    if (thirdInfo.getInLine().getImpressions() != null && !thirdInfo.getInLine().getImpressions().isEmpty()) {
                        vastAdInfo.impressions.addAll(thirdInfo.getInLine().getImpressions());
                    }
                    List creativesThird = thirdInfo.getInLine().getCreatives();
                    if (creativesThird != null && !creativesThird.isEmpty()) {
                        VastAdInfo.InLine.Creative.Linear linearThird =
                                ((VastAdInfo.InLine.Creative) creativesThird.get(0)).getLinear();
                        if (linearThird != null) {
                            mediaFile = (VastAdInfo.InLine.Creative.Linear.MediaFile) linearThird.getMediaFiles().get(0);

                            if (linearThird.getDuration() != null) {
                                // A third-party duration replaces the default of 0.
                                seconds = TimeUtil.getSeconds(linearThird.getDuration());
                            }
                            // 获取 第三方第一组
                            vastAdInfo.trackingEvents.addAll(linearThird.getTrackingEvents());
                            vastAdInfo.clickTrackings.addAll(linearThird.getClickTrackings());
                            vastAdInfo.videoClicks.addAll(linearThird.getVideoClicks());
                        }
                    }

                }
                // 获取备用广告
                if (vastAdInfo.getWrapper().getExtensions() != null && !vastAdInfo.getWrapper().getExtensions().isEmpty()) {
                    VastAdInfo.InLine.Creative.Linear.Extension extension =
                            (VastAdInfo.InLine.Creative.Linear.Extension) vastAdInfo.getWrapper().getExtensions().get(0);
                    List<VastAdInfo> backupAds = extension.getBackupAdList();
                    if (backupAds != null && !backupAds.isEmpty()) {
                        backUp = backupAds.get(0);
                    }
                }
            }
            // END 结束
            if (mediaFile == null) {
                // Without a media file the ad keeps its earlier currentMediaFile, duration and
                // playMode, and its backup ad is neither parsed nor attached.
                return;
            }
            vastAdInfo.currentMediaFile = mediaFile;
            vastAdInfo.duration = seconds;

            // The URL picks the mode: an image URL gives IMAGE, an MP4 file gives VIDEO, anything
            // else, including an invalid URL, gives UNKNOW. The image test runs first, so a URL
            // passing both tests counts as an image.
            if (mediaFile != null && mediaFile.getUrl() != null && URLUtil.isValidUrl(mediaFile.getUrl()) && AdUtils.isValidImgUrl(mediaFile.getUrl())) {
                // 根据素材地址判断播放图片还是视频。
                vastAdInfo.playMode = VastAdInfo.PlayMode.IMAGE;
            } else if (mediaFile != null && mediaFile.getUrl() != null && URLUtil.isValidUrl(mediaFile.getUrl()) && AdUtils.isValidMp4File(mediaFile.getUrl())) {
                vastAdInfo.playMode = VastAdInfo.PlayMode.VIDEO;
            } else {
                vastAdInfo.playMode = VastAdInfo.PlayMode.UNKNOW;
            }

            if (backUp != null) {
                // The backup is parsed by the same rules before being attached, and so is its own
                // backup, as deep as the data nests.
                parseVastAdInfo(backUp);
                vastAdInfo.setBackupAd(backUp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("AD--", e.toString());
        }
    }

    /**
     * 检查并加载广告素材，视频素材只检查本地是否可用。
     */
    final boolean downloadMediaFile(VastAdInfo vastAdInfo) {
        // Returns false only when there is no ad, media file or URL. Otherwise the return value
        // says whether the material was handled and isFileDownSuc says whether it is usable; for
        // video and HLS the two can differ.
        if (vastAdInfo == null || vastAdInfo.currentMediaFile == null || TextUtils.isEmpty(vastAdInfo.currentMediaFile.url)) {
            return false;
        }
        VastAdInfo.InLine.Creative.Linear.MediaFile mediaFile = vastAdInfo.currentMediaFile;
        // 不支持M3U8流
        if ("application/x-mpegurl".equalsIgnoreCase(mediaFile.type)) {
            vastAdInfo.isFileDownSuc = false;
            return true;
        }

        try {
            if (vastAdInfo.playMode == VastAdInfo.PlayMode.IMAGE) {
                // 判断本地文件是否存在，如果存在直接给出，走本地的。
                if (NetworkUtils.isNetworkAvailable(context) && AdUtils.compareLocalAdFromRemote(mediaFile.getUrl(), vastAdInfo)) {
                    LogUtils.e("AD--", "load local image file success:" + mediaFile.getUrl());
                    vastAdInfo.isFileDownSuc = true;
                    return vastAdInfo.isFileDownSuc;
                }

                try {
                    LogUtils.e("AD--", "load local image file fail begin download from net:" + mediaFile.getUrl());

                    if (monitorListener != null) {
                        monitorListener.onDownloadAdMaterialBegin();
                    }

                    // The bitmap comes back directly on the caller's thread. If loadImgFile
                    // throws, onDownloadAdMaterialEnd is not called and isFileDownSuc becomes
                    // false.
                    Bitmap result = AdUtils.loadImgFile(this.context,
                            mediaFile.getUrl());

                    if (monitorListener != null) {
                        monitorListener.onDownloadAdMaterialEnd();

                    }

                    // A null bitmap counts as failure.
                    vastAdInfo.isFileDownSuc = result != null;
                } catch (Exception e) {
                    vastAdInfo.isFileDownSuc = false;
                    LogUtils.e("AD--", "loadImgFile failed: " + mediaFile.getUrl());
                }
            } else {
                try {
                    // Video is only checked here, never downloaded: isFileDownSuc records whether
                    // a matching local copy exists and the method returns true either way.
                    // requestAdMediaFileMaterial and downloadVideoMaterial are the ones that queue
                    // a download.
                    if (NetworkUtils.isNetworkAvailable(context) && AdUtils.compareLocalAdFromRemote(mediaFile.getUrl(), vastAdInfo)) {
                        vastAdInfo.isFileDownSuc = true;
                    } else {
                        vastAdInfo.isFileDownSuc = false;
                    }
                    return true;
                } catch (Exception e) {
                    vastAdInfo.isFileDownSuc = false;
                    LogUtils.e("AD--", "downLoadVideo failed: " + mediaFile.getUrl());
                }
            }
        } catch (Exception e) {
            vastAdInfo.isFileDownSuc = false;
            LogUtils.e("AD--", "requestAdMediaFileMaterial failed: " + e.toString());
        }
        // Reached for images, and for video only after an exception.
        return vastAdInfo.isFileDownSuc;
    }

    /**
     * 下载视频文件
     */
    private void downloadVideoFile(final String videoFileUrl) {
        // Queues the download on ThreadPool and returns at once; no result comes back through this
        // method.
        ThreadPool.add(new DownloadVideoTask(this, videoFileUrl));
    }

    /**
     * 获取下一条广告实体，没有下一条时返回null。
     */
    public final VastAdInfo nextAdInfo() {
        // adIndex grows before the read, so from 0 the first call returns the ad at index 1. Past
        // the end it returns null, keeps currentAdInfo and still increments adIndex: with 3 ads
        // and adIndex 2, two calls move it to 3 and then 4, both returning null.
        adIndex += 1;
        if (adInfos == null || adIndex >= adInfos.size()) {
            return null;
        } else {
            currentAdInfo = (VastAdInfo) adInfos.get(adIndex);
        }

        LogUtils.d("AD--", "Ottads:--index:" + adIndex + "--currentAdInfoId:" + currentAdInfo.getId()
                + "--isFileDownloadSuccess:" + currentAdInfo.isFileDownSuc);
        return currentAdInfo;
    }

    /**
     * 获取当前广告播放状态
     */
    public final boolean getAdPlaying() {
        return adPlaying;
    }

    /**
     * 设置当前广告播放状态
     */
    public final void setAdPlaying(boolean adPlaying) {
        try {
            // The net effect is assigning the argument; no listener is notified of the change.
            if (this.adPlaying && !adPlaying) {
                this.adPlaying = adPlaying;
            }
            this.adPlaying = adPlaying;
        } catch (Exception e) {
            LogUtils.e("AD--", e.toString());
        }
    }

    /**
     * 计算剩余广告的时间。
     */
    private int computeRemainDuration() {
        // Sums durations from adIndex to the end, counting the current ad. Example: durations 15,
        // 10, 5 with adIndex 1 give 15. adInfos must be non-null, and an adIndex at or past the
        // end gives 0.
        int tempTotal = 0;

        for (int i = adIndex; i < adInfos.size(); i++) {
            tempTotal = tempTotal + ((VastAdInfo) adInfos.get(i)).duration;
            LogUtils.d("PLAY_AD", "adinfoindex" + i + "---adinfoCountDown" + tempTotal);
        }
        return tempTotal;
    }

    /**
     * 对播放进度汇报，监测链接和展现链接先去重
     */
    public final void sendProgressTracking(Context context, int elapsedSeconds, int state, VastAdInfo vastadinfo) {
        if (vastadinfo == null) {
            return;
        }

        // Duplicates are keyed on the URL alone, so a URL listed under two events is kept with the
        // first event name: a URL under start and then complete fires only at start.
        List totalTrackingEvents = new ArrayList();

        for (int i = 0; i < vastadinfo.trackingEvents.size(); i++) {
            VastAdInfo.InLine.Creative.Linear.TrackingEvent trackingEvent = (VastAdInfo.InLine.Creative.Linear.TrackingEvent) vastadinfo.trackingEvents.get(i);
            String trackingUrl = trackingEvent.getTracking();
            boolean isExist = false;
            for (int j = 0; j < totalTrackingEvents.size(); j++) {
                if (((VastAdInfo.InLine.Creative.Linear.TrackingEvent) totalTrackingEvents.get(j))
                        .getTracking().equals(trackingUrl)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                totalTrackingEvents.add(trackingEvent);
            }
        }
        // Impression URLs are deduplicated the same way, keeping their first-seen order.
        List totalImpression = new ArrayList<>();

        for (int k = 0; k < vastadinfo.impressions.size(); k++) {
            String monitorUrl = (String) vastadinfo.impressions.get(k);
            boolean isExist = false;
            for (int l = 0; l < totalImpression.size(); l++) {
                if (monitorUrl.equals(totalImpression.get(l))) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                totalImpression.add(monitorUrl);
            }
        }
        // 汇报监测数据
        if (vastadinfo.monitor.isStart(elapsedSeconds, state)) {
            sendEventTracking(totalTrackingEvents, "start", "bg", vastadinfo);

            sendImpressions(totalImpression, "start", "bg", vastadinfo);
            LogUtils.e("AD--", "ad start dac");
        } else if (vastadinfo.monitor.isFirstQuartile(elapsedSeconds, state)) {
            sendEventTracking(totalTrackingEvents, "firstQuartile", "fq", vastadinfo);
            LogUtils.v("AD--", "ad dac 1/4");
        } else if (vastadinfo.monitor.isMidpoint(elapsedSeconds, state)) {
            sendEventTracking(totalTrackingEvents, "midpoint", "md", vastadinfo);
            LogUtils.v("AD--", "ad dac 1/2");
        } else if (vastadinfo.monitor.isThirdQuartile(elapsedSeconds, state)) {
            sendEventTracking(totalTrackingEvents, "thirdQuartile", "td", vastadinfo);
            LogUtils.v("AD--", "ad dac 3/4");
        } else if (vastadinfo.monitor.isComplete(state)) {

            sendEventTracking(totalTrackingEvents, "complete", "ed", vastadinfo);
            LogUtils.v("AD--", "ad dac complete");
        }
    }

    /**
     * 播放事件汇报
     */
    private void sendEventTracking(List trackingEvents, String eventName, String ptype, VastAdInfo vastadinfo) {
        // Sends every entry whose event name equals eventName exactly; ptype is the short code
        // chosen by sendProgressTracking and passes through to TrackingSender unchanged.
        for (int i = 0; i < trackingEvents.size(); i++) {
            VastAdInfo.InLine.Creative.Linear.TrackingEvent trackingEvent = (VastAdInfo.InLine.Creative.Linear.TrackingEvent) trackingEvents.get(i);
            if (trackingEvent.getEvent().equals(eventName)) {
                String trackingUrl = trackingEvent.getTracking();
                if (trackingUrl != null) {
                    LogUtils.v("AD--", "ad trackingUrl=" + trackingUrl);
                    // Only logged; such a URL is sent like any other.
                    if (trackingUrl.startsWith("http://vpptv")) {
                        LogUtils.e("AD--", "find http://vpptv");
                    }
                    if ("start".equals(eventName)) {
                        // A start URL containing the [RMURL] marker is sent with the material
                        // address: the first inline creative's iframe URL for HTML ads, otherwise
                        // the current media file URL. Other URLs and other events use the
                        // five-argument send, which carries no material address.
                        if (trackingUrl != null && trackingUrl.contains("[RMURL]")) {
                            if (vastadinfo.playMode == VastAdInfo.PlayMode.HTML) {
                                // HTML ads need an inline element whose first creative has a
                                // linear with an iframe resource.
                                TrackingSender.send(this.context,
                                        null,
                                        trackingUrl,
                                        ptype,
                                        ((VastAdInfo.InLine.Creative) vastadinfo.getInLine().getCreatives().get(0))
                                                .getLinear().getIFrameResource().getIFrameResourceUrl(),
                                        this);
                            } else {
                                TrackingSender.send(this.context, null, trackingUrl, ptype, vastadinfo.currentMediaFile.url, this);
                            }

                        } else {
                            TrackingSender.send(this.context, null, trackingUrl, ptype, this);
                        }

                    } else if ("complete".equals(eventName)) {
                        TrackingSender.send(this.context, null, trackingUrl, ptype, this);
                    } else {
                        TrackingSender.send(this.context, null, trackingUrl, ptype, this);
                    }
                }
            }
        }
    }

    /**
     * 广告展现素材汇报。
     */
    private void sendImpressions(List impressions, String eventName, String ptype,
                                 VastAdInfo vastadinfo) {
        for (int i = 0; i < impressions.size(); i++) {
            String trackingUrl = (String) impressions.get(i);
            if (trackingUrl != null) {
                LogUtils.e("AD--", "ad impressionUrl=" + trackingUrl);
                if ("start".equals(eventName)) {
                    // Start impressions are always sent with currentMediaFile.url, without the
                    // [RMURL] test used for tracking events, so the ad needs a media file here.
                    TrackingSender.send(this.context, null, trackingUrl, ptype, vastadinfo.currentMediaFile.url, this);
                } else {
                    TrackingSender.send(this.context, null, trackingUrl, ptype, this);
                }

            }
        }
    }


    /**
     * 向播放或暂停广告监听汇报监测发送。
     */
    public final void sendTrackingEvent(String url, String eventName) {
        // TrackingSender.send receives this manager. This method forwards to one listener only,
        // preferring playStatusListener, so the pause listener hears tracking only when no play
        // listener is set.
        if (this.playStatusListener != null) {
            this.playStatusListener.onTrackingSend(this.buildUrlStatistics(url, eventName));
        } else if (this.pauseAdListener != null) {
            this.pauseAdListener.onTrackingSend(this.buildUrlStatistics(url, eventName));
        }
    }

    /**
     * 构造公共统计字段
     */
    private AdStatisticsFields buildStatisticsFields() {
        // Common fields for every statistics record. adParam is dereferenced for posId and vv, so
        // it must be set; aid stays unset when there is no current ad.
        AdStatisticsFields data = new AdStatisticsFields();
        // 设备标识
        data.aci = SystemUtil.getDidOrMacValue(context);
        // 广告位id
        data.posId = adParam.getAdId();
        if (currentAdInfo != null) {
            // 广告ID
            data.aid = currentAdInfo.getId();
        }
        // 平台
        data.plf = DataService.getPlatform();
        // 平台分配的vvid 标识视频播放的唯一标识符
        data.vv = adParam.getVvid();
        // 操作系统版本号
        data.osv = Build.VERSION.RELEASE;
        // App版本
        try {
            // Version and manufacturer are URL-encoded as UTF-8. Every Java platform supports
            // UTF-8, so the catch exists only because the API declares the exception.
            data.ver = URLEncoder.encode(DeviceInfo.getAppVersionName(context), "UTF-8");
            data.make = URLEncoder.encode(Build.MANUFACTURER, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 网络类型
        data.net_tp = "" + NetworkUtils.getConnectionType(context);
        // cnt is fixed at "1" and et defaults to empty; buildRequestStatistics overwrites et with
        // the error summary.
        data.cnt = "1";
        data.et = "";
        return data;
    }

    /**
     * 构造汇报上报实体对象
     *
     * @param url       上报的 URL
     * @param eventName url 类型
     */
    private AdStatisticsFields buildUrlStatistics(String url, String eventName) {
        AdStatisticsFields data = buildStatisticsFields();
        // url_tp carries the event name given by the caller.
        data.url_tp = eventName;
        data.url = url;
        return data;
    }

    /**
     * 构造错误上报实体对象
     *
     * @param errorUrl      错误请求地址
     * @param errorCode     请求状态码
     * @param errorResponse 错误详情
     */
    private AdStatisticsFields buildRequestStatistics(String errorUrl, String errorCode, String errorResponse) {
        AdStatisticsFields data = buildStatisticsFields();
        // 请求地址
        data.rqul = errorUrl;
        // 请求状态码
        data.rqcd = errorCode;
        // 错误摘要
        data.et = errorResponse;
        return data;
    }


    /**
     * 广告请求错误Url的汇报
     */
    public final void reportRequestError(String errorUrl, String errorCode, String errorResponse) {
        // Both listeners can be notified, each with its own freshly built record. The pause
        // listener is cast to IAdPlayStatusListener, so it must also implement that interface or
        // the cast throws ClassCastException.
        if (this.playStatusListener != null) {
            this.playStatusListener.onAdRequestError(this.buildRequestStatistics(errorUrl, errorCode, errorResponse));
        }
        if (this.pauseAdListener != null) {
            ((IAdPlayStatusListener) this.pauseAdListener).onAdRequestError(this.buildRequestStatistics(errorUrl, errorCode, errorResponse));
        }
    }

    /**
     * 广告请求错误Url的汇报，附带素材地址和素材类型
     */
    public final void reportRequestErrorDetail(String errorUrl, String errorCode, String errorResponse, String mul, String mtp) {
        // One record is built here and the same object goes to both listeners, with the material
        // URL and material type added.
        AdStatisticsFields fields = this.buildRequestStatistics(errorUrl, errorCode, errorResponse);
        fields.mul = mul;
        fields.mtp = mtp;
        if (this.playStatusListener != null) {
            this.playStatusListener.onAdRequestError(fields);
        }
        if (this.pauseAdListener != null) {
            ((IAdPlayStatusListener) this.pauseAdListener).onAdRequestError(fields);
        }
    }

    /**
     * 启动倒计时
     */
    public final void startCountDown(VastAdInfo info) {
        // A null ad only logs and leaves any running countdown as it is.
        if (info == null) {
            LogUtils.d("AD--", "countplaytime fail because adinfo = " + info);
            return;
        }
        LogUtils.d("AD--", "countplaytime success because with adinfo = " + info);
        // resetCountDownThread always leaves countDownThread null, so the check below always
        // starts a fresh CountDownThread.
        this.resetCountDownThread();
        this.totalDuration = info.duration;
        this.countDownDuration = this.totalDuration;
        // countDown covers all ads from adIndex onward, not only info: with durations 15, 10, 5
        // and adIndex 0 it is 30 while totalDuration is 15. It reads adInfos, so that list must be
        // filled even though info is passed in.
        this.countDown = this.computeRemainDuration();
        // Short totals are only logged.
        if (this.countDown < 15) {
            LogUtils.e("AD--", "countDown=" + countDown);
        }
        this.countDownCondition = this.lock.newCondition();
        this.currentAdInfo = info;
        if (this.countDownThread == null) {
            // 单线程处理倒计时
            this.countDownThread = new CountDownThread(this);
            this.countDownThread.start();
        }
    }

    /**
     * 准备倒计时Handler
     */
    public final Handler prepareCountDownHandler() {
        // 先拿取广告实体，准备数据
        this.currentAdInfo = (VastAdInfo) adInfos.get(adIndex);
        // adInfos is read at adIndex without a range check, so it must be filled and adIndex must
        // be in range.
        this.totalDuration = this.currentAdInfo.duration;
        this.countDownDuration = this.totalDuration;
        this.countDown = this.computeRemainDuration();
        // The handler thread is reused when both it and the handler exist; otherwise any leftover
        // thread is quit and a new HandlerThread with a CountDownHandler on its looper replaces
        // it.
        if (countDownHandlerThread == null || countDownHandler == null) {
            if (countDownHandlerThread != null) {
                countDownHandlerThread.quit();
            }
            countDownHandlerThread = new HandlerThread("onLineAdCountDownThread");
            countDownHandlerThread.start();
            // 使用CountDownHandler处理倒计时
            countDownHandler = new CountDownHandler(this, countDownHandlerThread.getLooper());
        }
        return countDownHandler;
    }

    /**
     * 上报当前广告进度，并通知播放中或全部播放结束
     */
    public final void reportCountDown() {
        // Reports progress for the current ad with its full duration and state 0, then chooses the
        // callback from countDown: above zero the player hears onAdPlayed; at zero or below the
        // monitor hears onDisplayAdEnd and the player onAdFinished.
        this.sendProgressTracking(this.context, this.totalDuration,
                0, this.currentAdInfo);
        if (countDown > 0) {
            if (this.playStatusListener != null) {
                this.playStatusListener.onAdPlayed();
            }
        } else {
            // 所有广告播放完毕，上报广告结束
            if (this.monitorListener != null) {
                this.monitorListener.onDisplayAdEnd();
            }

            if (this.playStatusListener != null) {
                this.playStatusListener.onAdFinished();
            }
        }
    }


    /**
     * 跳过广告，停止倒计时并清除播放监听。
     */
    public final void skipAd() {
        // Unlike stopCurrentAd this both releases and stops the thread and clears
        // playStatusListener, so later reportCountDown calls reach no player. With no countdown
        // thread nothing happens, the listener included.
        LogUtils.v("AD--", "skipAd");
        if (countDownThread != null) {
            if (adPlaying) {
                adPlaying = false;
            }
            countDownThread.release();
            countDownThread.stopThread();
            countDownThread = null;
            if (playStatusListener != null) {
                playStatusListener = null;
            }
        }
    }


    /**
     * 停止当前播放广告的倒计时。
     */
    public final void stopCurrentAd() {
        // Stops the thread but neither releases it nor clears any listener; the handler thread is
        // left running.
        LogUtils.v("AD--", "stopCurrentAd");
        if (countDownThread != null) {
            if (adPlaying) {
                adPlaying = false;
            }
            countDownThread.stopThread();
            countDownThread = null;
        }
    }

    /**
     * 释放倒计时线程。
     */
    public final void releaseCountDown() {
        // Releases the thread without stopThread, the reverse of stopCurrentAd.
        if (countDownThread != null) {
            if (adPlaying) {
                adPlaying = false;
            }
            countDownThread.release();
            countDownThread = null;
        }
    }

    /**
     * 销毁广告，释放线程和监听。
     */
    public final void destroyAd() {
        // Order: countdown thread, handler thread and handler, pre-roll loader, listeners, then
        // the app ad cache when AdPlugin.appContext is set. adIndex, adInfos and vastAdInfos keep
        // their values.
        LogUtils.v("AD--", "destroyAd");
        if (countDownThread != null) {
            if (adPlaying) {
                adPlaying = false;
            }
            LogUtils.v("AD--", "destroyAd stopThread");
            countDownThread.stopThread();
            countDownThread = null;
        }
        if (countDownHandlerThread != null) {
            countDownHandlerThread.quit();
            countDownHandlerThread = null;
        }
        if (countDownHandler != null) {
            countDownHandler = null;
        }
        if (vastAdThread != null) {
            vastAdThread.cancel();
            vastAdThread = null;

        }
        if (playStatusListener != null) {
            playStatusListener = null;
        }
        if (monitorListener != null) {
            monitorListener = null;
        }

        if (pauseAdListener != null) {
            pauseAdListener = null;
        }

        //结束清除app广告缓存
        if (AdPlugin.appContext != null) {
            AdUtils.clearAdCache();
        }
    }

    /**
     * 重置倒计时线程
     */
    public final void resetCountDownThread() {
        // A live CountDownThread is stopped; only when none exists are the HandlerThread quit and
        // the handler dropped.
        LogUtils.v("AD--", "resetCountDownThread");
        if (countDownThread != null) {
            countDownThread.stopThread();
            countDownThread = null;
        } else {
            if (countDownHandlerThread != null) {
                countDownHandlerThread.quit();
                countDownHandlerThread = null;
            }
            if (countDownHandler != null) {
                countDownHandler = null;
            }
        }
    }

    /**
     * 预加载广告素材：图片本地不可用时从网络加载，视频本地不可用时开始下载。
     */
    void requestAdMediaFileMaterial(VastAdInfo vastAdInfo) {
        // Preloads material without returning a result. HLS playlists and ads without a media file
        // are skipped.
        if (vastAdInfo == null || vastAdInfo.currentMediaFile == null
                || "application/x-mpegurl".equalsIgnoreCase(vastAdInfo.currentMediaFile.type)) {
            return;
        }
        VastAdInfo.InLine.Creative.Linear.MediaFile mediaFile = vastAdInfo.currentMediaFile;
        try {
            if (vastAdInfo.playMode == VastAdInfo.PlayMode.IMAGE) {
                // As in downloadMediaFile, a local image counts only while the network is
                // available; otherwise the image is loaded and the bitmap discarded.
                if (NetworkUtils.isNetworkAvailable(context) && AdUtils.compareLocalAdFromRemote(mediaFile.getUrl(), vastAdInfo)) {
                    LogUtils.e("AD--", "load local image file success:" + mediaFile.getUrl());
                } else {
                    try {
                        LogUtils.d("AD--", "load local image file fail begin download from net:" + mediaFile.getUrl());
                        if (monitorListener != null) {
                            monitorListener.onDownloadAdMaterialBegin();
                        }
                        AdUtils.loadImgFile(this.context, mediaFile.getUrl());
                        if (monitorListener != null) {
                            monitorListener.onDownloadAdMaterialEnd();
                        }
                    } catch (Exception e) {
                        LogUtils.e("AD--", "loadImgFile failed: " + mediaFile.getUrl());
                    }
                }
            } else {
                try {
                    // The video download is queued when offline or when no matching local copy
                    // exists, after both listeners are told. On a local match nothing is queued
                    // and isFileDownSuc is left unchanged.
                    if (!NetworkUtils.isNetworkAvailable(context) || !AdUtils.compareLocalAdFromRemote(mediaFile.getUrl(), vastAdInfo)) {
                        if (monitorListener != null) {
                            monitorListener.onDownloadAdMaterialBegin();
                        }
                        if (playStatusListener != null) {
                            playStatusListener.onAdDownloadBegin();
                        }
                        downloadVideoFile(mediaFile.url);
                    }
                } catch (Exception e) {
                    vastAdInfo.isFileDownSuc = false;
                    LogUtils.e("AD--", "downLoadVideo failed: " + mediaFile.getUrl());
                }
            }
        } catch (Exception e) {
            vastAdInfo.isFileDownSuc = false;
            LogUtils.e("AD--", "requestAdMediaFileMaterial failed: " + e.toString());
        }
    }

    /**
     * 通知广告信息加载失败，并上报广告展示结束
     */
    void notifyAdInfosLoadFailed() {
        // Both listeners are told, the pause listener through the same cast as in
        // reportRequestError; the monitor hears onDisplayAdEnd last.
        if (playStatusListener != null) {
            playStatusListener.onAdInfosLoadFailed();
        }
        if (pauseAdListener != null) {
            ((IAdPlayStatusListener) pauseAdListener).onAdInfosLoadFailed();
        }
        // Read into a local so the null check and the call use the same reference.
        IAdMonitorListener adMonitorListener = monitorListener;
        if (adMonitorListener != null) {
            adMonitorListener.onDisplayAdEnd();
        }
    }

    /**
     * 加载暂停广告图片：本地已有时直接回调，否则从网络下载
     */
    void loadPauseAdImage(VastAdInfo vastAdInfo) {
        if (vastAdInfo == null || vastAdInfo.currentMediaFile == null) {
            return;
        }
        VastAdInfo.InLine.Creative.Linear.MediaFile mediaFile = vastAdInfo.currentMediaFile;
        if (mediaFile == null) {
            return;
        }
        // currentAdInfo is replaced only when a pause listener is set, so statistics then carry
        // this ad's ID.
        if (pauseAdListener != null) {
            currentAdInfo = vastAdInfo;
        }
        // Unlike downloadMediaFile, this local check does not depend on network state. A match
        // loads the bitmap from storage and hands it straight to the pause listener.
        if (AdUtils.compareLocalAdFromRemote(mediaFile.getUrl(), vastAdInfo)) {
            vastAdInfo.isFileDownSuc = true;
            Bitmap bitmap = AdUtils.loadImgFromSdcard(this.context, mediaFile.getUrl());
            if (pauseAdListener != null) {
                pauseAdListener.onPauseAdLoaded(bitmap);
            }
            return;
        }
        try {
            if (monitorListener != null) {
                monitorListener.onDownloadAdMaterialBegin();
            }
            // Otherwise the image is fetched by runDownloadImageFile, which also gets the monitor
            // listener; on this path this method neither calls onPauseAdLoaded nor sets
            // isFileDownSuc to true.
            AdUtils.runDownloadImageFile(this.context, mediaFile.getUrl(), monitorListener);
            if (monitorListener != null) {
                monitorListener.onDownloadAdMaterialEnd();
            }
        } catch (Exception e) {
            vastAdInfo.isFileDownSuc = false;
            LogUtils.e("AD--", "loadImgFile failed: " + mediaFile.getUrl());
        }
    }

    /**
     * 直接开始下载视频素材
     */
    void downloadVideoMaterial(VastAdInfo vastAdInfo) {
        // Skips the local check done in requestAdMediaFileMaterial and always queues the download
        // after notifying both listeners; HLS playlists and missing media files are skipped.
        if (vastAdInfo == null || vastAdInfo.currentMediaFile == null
                || "application/x-mpegurl".equalsIgnoreCase(vastAdInfo.currentMediaFile.type)) {
            return;
        }
        VastAdInfo.InLine.Creative.Linear.MediaFile mediaFile = vastAdInfo.currentMediaFile;
        try {
            if (monitorListener != null) {
                monitorListener.onDownloadAdMaterialBegin();
            }
            if (playStatusListener != null) {
                playStatusListener.onAdDownloadBegin();
            }
            downloadVideoFile(mediaFile.url);
        } catch (Exception e) {
            vastAdInfo.isFileDownSuc = false;
            LogUtils.e("AD--", "downLoadVideo failed: " + mediaFile.getUrl());
        }
    }

}
