package com.brivelia.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.stats.StatsReporter;
import com.tvblack.tv.ad.iface.Ad;
import com.umeng.analytics.MobclickAgent;
import com.brivelia.AppConfig;
import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.dev.common.pref.PrefUtil;
import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.dev.common.util.AdsDataUtil;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ThreadUtil;
import com.brivelia.dev.common.widget.LoadingPop;
import com.brivelia.dev.common.widget.NoticePop;
import com.brivelia.live.controller.EpgController;
import com.brivelia.live.controller.EpgView;
import com.brivelia.live.controller.LiveController;
import com.brivelia.live.controller.PopupManager;
import com.brivelia.live.controller.TimeShiftController;
import com.brivelia.live.db.Epg;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.live.db.LiveType;
import com.brivelia.live.playback.info.HuiboController;
import com.brivelia.live.playback.task.PlaybackTask;
import com.brivelia.live.popupad.PopupAdManager;
import com.brivelia.live.util.UrlParamParser;
import com.brivelia.player.Media.PlayerListener;
import com.brivelia.player.notice.NoticeInfo;
import com.brivelia.player.parse.SoManagerBridge;
import com.brivelia.stats.EventParamUtil;
import com.xw.app.main.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LiveControllerManager extends LiveController implements LoadingPop.ILoadingControl, NoticePop.INoticeControl,
        EpgView.EpgListener, TimeShiftController.TimeShiftCallback, EpgController.EpgCallback,
        PlayerListener.OnCompletionListener, PlayerListener.OnErrorListener, PlayerListener.OnInfoListener,
        PlayerListener.OnPreparedListener {

    private static boolean ENABLE_AUTO_TEST_SOURCE;
    private static final String TAG;
    public static final LiveType ALL_TYPE;
    /**
     * SimpleDateFormat is not thread-safe. Here it is used only from the handler thread, in case
     * 33.
     */
    private static final SimpleDateFormat DAY_FORMAT;

    class PushPlayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // mPushUrl is set first, then the current channel is selected again.
            if ("com.brivelia.live.ACTION.PUSH.PLAY".equals(intent.getAction())) {
                mPushUrl = intent.getStringExtra("url");
                changeChannel(mChannel);
            }
        }
    }

    class SpeedChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("live.intent.action.Speed_Changed_BROADCAST".equals(intent.getAction())) {
                // A broadcast without the SPEED extra sets the speed to 0.
                mSpeed = intent.getIntExtra("SPEED", 0);
            }
        }
    }

    class HideAdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.brivelia.live.reserve.HideADReceiver".equals(intent.getAction())) {
                // Ads are flagged hidden even when there is no ad manager or ad info to update.
                isShowAds = false;
                if (mDynamicAdsManager != null && mDynamicAdsInfo != null) {
                    mDynamicAdsManager.setAdVisible(mDynamicAdsInfo, false);
                }
            }
        }
    }

    class ShowAdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.brivelia.live.reserve.ShowADReceiver".equals(intent.getAction())) {
                updateAdData(intent.getExtras());
            }
        }
    }

    /**
     * Resolves the time-shift URL on a worker thread and posts the result as message 25. That
     * message shows the time-shift pop and then plays the URL through 26. timeOffset is subtracted
     * from the current server time, in the units ServerTime.getTime returns.
     */
    @SuppressWarnings("Convert2Diamond")
    class TimeShiftUrlTask implements Runnable {

        private String url = null;
        private int timeOffset;

        public TimeShiftUrlTask(String url, int off) {
            this.url = url;
            timeOffset = off;
        }

        @Override
        public void run() {
            String finalUrl = SoManagerUtil.getTimerShiftUrl(url, ServerTime.getTime(mContext) - timeOffset);
            LogUtil.i(TAG, "ts-->finalUrl = " + finalUrl);
            mHandler.sendMessage(mHandler.obtainMessage(25, finalUrl));
        }
    }

    public HuiboController mHuibo = null;
    private Context mContext = null;
    private VstLiveActivity mVstLivePlayer;
    private EpgView mMainController = null;
    private TimeShiftController mTsController = null;
    @SuppressWarnings("Convert2Diamond")
    private ArrayMap<Epg, HuiboController> mHuiboMap = new ArrayMap<Epg, HuiboController>();
    private LiveType mType = ALL_TYPE;
    private Epg mCurrentLiveEpg;
    private String mKeyNumString = "";
    private long mReserveChangeTime = 0L;
    private String mResumeUrl = null;// 频道切换时保存的播放URL或文件
    private boolean mLiveMainShowing = false;
    private boolean isBuffering = false;
    private String mOriginPlayUrl = null;
    private boolean isInitData = false;
    private boolean isInitSuccess = false;
    private int mSeekPosition = 0;
    private boolean mIsShowPopupAd = true;// 是否显示弹窗广告控制
    private boolean mIsRepeatShow = true;// 循环加载弹窗广告控制
    private String mFinalUrl;
    private String mAdsData;
    private long mPauseTime;
    private long changeTime = 0L;// 切节目的准备时间
    private boolean isRetry = true;// 是否已经重试过切节目
    private boolean isLoadAdFinish = false;// 是否加载完节目信息上部的贴片广告
    private Ad mProgramAd; // 节目信息上部的贴片广告
    private boolean hasShowAd = false; // 节目单是否已显示上部的广告
    private boolean mIsPreparedShowAd;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates this object. That thread must have a Looper, and every case below runs on it.
     */
    private Handler mHandler = new Handler() {

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            obtainMessage();
            switch (msg.what) {
                case 0:
                    LogUtil.i(TAG, "handle-----------INIT_LIVE");
                    PopupManager.getInstance().initLoadingPop(mContext, LiveControllerManager.this).showLoading(mContext, mAnchorView);
                    ThreadUtil.execute(initTask);
                    break;
                case 1:
                    LogUtil.i(TAG, "handle-----------INIT_RESULT");
                    isInitData = true;
                    isInitSuccess = (Boolean) msg.obj;
                    LogUtil.i(TAG, "result =" + isInitSuccess);
                    if (isInitSuccess) {
                        initArgs();
                        if (mVstLivePlayer != null) {
                            PopupAdManager.getInstance((Context) mContext).setContainer(mVstLivePlayer.adContainer).setActivity(mVstLivePlayer)
                                    .setLiveController(LiveControllerManager.this);
                        }
                    } else {
                        // The failure toast appears only when the boot-page preference has been
                        // set to false. It defaults to true.
                        if (!PrefUtil.getBoolean("is_show_bootpage", true)) {
                            showLiveToast(mContext, mContext.getString(R.string.init_live_data_failure));
                        }
                    }
                    break;
                case 12: {// 显示频道键值弹出
                    LogUtil.i(TAG, "handle-----------SHOW_NUMKEY");
                    int key = msg.arg1;
                    PopupManager.getInstance().appendTextPop(key);
                    break;
                }
                case 13:
                    LogUtil.i(TAG, "handle-----------HIDE_NUMKEY");
                    PopupManager.getInstance().hideTextPop();
                    break;
                // Converts the digits typed so far into a channel number. If they don't parse, the
                // handler returns early: the digit buffer is kept and no hide message (13) is
                // queued.
                case 14: { // 根据数字键改变频道
                    int num;
                    try {
                        num = Integer.parseInt(mKeyNumString);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        return;
                    }
                    mKeyNumString = "";
                    // Typing the number of the channel already playing does nothing except hide
                    // the number pop after 2 s.
                    if (mChannel == null || num != mChannel.num) {
                        LiveChannel dchannel = getChannelByVidOrNum(num);
                        if (dchannel != null) {
                            LiveChannel c = mChannel;

                            mChannel = dchannel;
                            // Keeps mType consistent with the new channel. If the current type
                            // doesn't list the channel, the channel's first type is used, or
                            // ALL_TYPE when it has none.
                            if (!mChannel.types.contains(mType)) {
                                if (dchannel.types.size() > 0) {
                                    mType = dchannel.types.get(0);
                                } else {
                                    mType = ALL_TYPE;
                                }
                            }
                            if (mChannel != null) {
                                mReserveChangeTime = SystemClock.elapsedRealtime();
                                changeChannel(mChannel, false);
                            }
                        }
                    }
                    mHandler.sendEmptyMessageDelayed(13, 2000L);
                    break;
                }
                case 15:
                    isBuffering = true;
                    PopupManager.getInstance().updateLoading(mContext, mAnchorView, mReserveChangeTime);
                    break;
                case 16: {
                    isBuffering = false;
                    // hideLoading returns -1 when the reserve time should stay as it is. Any other
                    // value replaces mReserveChangeTime.
                    long reserveTime = PopupManager.getInstance().hideLoading(mReserveChangeTime, mHandler);
                    if (reserveTime != -1L) {
                        mReserveChangeTime = reserveTime;
                    }
                    break;
                }
                // Live path: the raw channel URL is parsed on a worker thread. The loading pop is
                // shown first, and the seek position is reset so a previous seek isn't reused.
                case 20: {
                    mHandler.sendEmptyMessage(15);
                    changeTime = SystemClock.elapsedRealtime();
                    mSeekPosition = 0;
                    String playUrl = (String) msg.obj;
                    mOriginPlayUrl = playUrl;
                    LogUtil.i(TAG, "mOriginPlayUrl-->" + mOriginPlayUrl);
                    if (mChannel != null && playUrl != null) {
                        ThreadUtil.execute(new ParseUrlTask(mChannel, playUrl));
                    } else {
                        showLiveToast(mContext, mContext.getString(R.string.parse_live_url_error));
                    }
                    break;
                }
                case 21: {
                    hideBanAndNotice();
                    String playUrl = (String) msg.obj;
                    int startPosition = msg.arg1;
                    if (isErrorUrl(playUrl)) {
                        LogUtil.i(TAG, "handleLivePlayerError-->PLAY_LIVE_URL--->playUrl = " + playUrl);
                        isRetry = false;// 清空重试
                        handleLivePlayerError();
                        break;
                    }
                    if (playUrl != null && playUrl.startsWith("notice://")) {
                        try {
                            if (ENABLE_AUTO_TEST_SOURCE) {
                                changeChannel(false);
                            }
                            NoticeInfo noticeInfo = NoticeInfo.parse(playUrl.replace("notice://", ""));
                            if (noticeInfo != null) {
                                showNotice(noticeInfo);
                                if (mChannel != null && mType != null) {
                                    String from = getFrom(mChannel) + "|&" + mType.name + "|&" + mChannel.name;
                                    StatsReporter.report(mContext, from, from, mChannel, mType, false);
                                }
                                if (mPlayer != null) {
                                    mPlayer.stop();
                                }
                                break;
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    // A URL may carry its start position after a "{duration}" marker. For example,
                    // "abc{duration}120" plays "abc" from 120. If the text after the marker is
                    // missing or not a number, msg.arg1 stays as the start position.
                    if (playUrl != null && playUrl.contains("{duration}")) {
                        String[] split = playUrl.split("\\{duration\\}");
                        playUrl = split[0].trim();
                        try {
                            startPosition = Integer.parseInt(split[1]);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    changeTime = SystemClock.elapsedRealtime();
                    sendMessage(mHandler.obtainMessage(26, startPosition, 0, playUrl));
                    break;
                }
                // Playback path: PlaybackTask resolves the programme's playback URL on a worker
                // thread. If there is no programme, the loading pop is hidden and mPlayerFlag
                // returns to 0.
                case 22: {// 回播开始菊花转
                    hideBanAndNotice();
                    callVstLivePlayerHideImg400();
                    mHandler.sendEmptyMessage(15);
                    mSeekPosition = 0;
                    Epg curEpg = (Epg) msg.obj;
                    if (curEpg != null) {
                        mOriginPlayUrl = curEpg.playbackUrl;
                        LogUtil.i(TAG, "playback_url = " + mOriginPlayUrl);
                        ThreadUtil.execute(new PlaybackTask(curEpg, mHuiboMap, mHandler));
                    } else {
                        showLiveToast(mContext, mContext.getString(R.string.parse_playback_url_error));
                        LogUtil.i(TAG, "PARSE_PLAYBACK_URL-->HIDE_LOADING");
                        mHandler.sendEmptyMessage(16);
                        mPlayerFlag = 0;
                    }
                    break;
                }
                case 23:
                    hideBanAndNotice();
                    callVstLivePlayerHideImg400();
                    PopupManager.getInstance().initLogoPop(mContext).showLogoPop(mContext, mAnchorView);
                    mHuibo = (HuiboController) msg.obj;
                    LogUtil.i(TAG, "mHuibo = " + mHuibo);
                    // An empty or missing playback URL is handed to playBackAddressExection rather
                    // than to the player.
                    if (mHuibo != null) {
                        String ptUrl = mHuibo.getPlayUrl();
                        LogUtil.i(TAG, "playUrl = " + ptUrl);
                        if (!TextUtils.isEmpty(ptUrl)) {
                            sendMessage(mHandler.obtainMessage(26, 0, 0, ptUrl));
                        } else {
                            playBackAddressExection();
                        }
                    } else {
                        playBackAddressExection();
                    }
                    break;
                case 24: {
                    mHandler.sendEmptyMessage(15);
                    mSeekPosition = 0;
                    mOriginPlayUrl = (String) msg.obj;
                    int time = msg.arg1;
                    ThreadUtil.execute(new TimeShiftUrlTask(mOriginPlayUrl, time));
                    break;
                }
                case 25:
                    PopupManager.getInstance().initTimeShiftPop(mContext).showTimeShiftPop(mContext, mAnchorView);
                    sendMessage(mHandler.obtainMessage(26, 0, 0, (String) msg.obj));
                    break;
                // Common end point for live (21), playback (23) and time-shift (25). msg.arg1
                // carries the start position, which becomes mSeekPosition. mResumeUrl is cleared
                // for each new URL.
                case 26: {
                    callVstLivePlayerHideImg400();
                    mHandler.sendEmptyMessage(15);
                    Object finalUrlObj = msg.obj;
                    isBuffering = false;
                    if (finalUrlObj != null) {
                        String finalUrl = (String) finalUrlObj;
                        mFinalUrl = finalUrl;
                        LogUtil.i(TAG, "mFinalUrl = " + mFinalUrl);
                        // Uri.getQueryParameter throws UnsupportedOperationException for
                        // non-hierarchical URIs, so that case is caught here. banFragment, when
                        // present, is decoded into mAdsData.
                        try {
                            mAdsData = Uri.parse(mFinalUrl).getQueryParameter("banFragment");
                        } catch (UnsupportedOperationException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        if (!TextUtils.isEmpty(mAdsData))
                            mAdsData = AdsDataUtil.decode(mAdsData);
                        LogUtil.i(TAG, "big-ban=" + mAdsData + ",big-finalUrl=" + finalUrl);
                        Map<String, String> header = null;
                        mResumeUrl = null;
                        mSeekPosition = msg.arg1;
                        if (mPlayer != null) {
                            // mPlayerDecoder persists between plays. 102 is reset to 100 here,
                            // then CNTV URLs force 101 and pptvsport URLs force 103. The header
                            // stays null unless a pptvsport URL has a non-empty vid.
                            if (mPlayerDecoder == 102) {
                                mPlayerDecoder = 100;
                            }
                            if (SoManagerBridge.isCntvUrl(finalUrl)) {
                                mPlayerDecoder = 101;
                            }
                            // Nothing reaches the player once the activity is finishing. The URL
                            // and ad data above are still recorded.
                            if (!mVstLivePlayer.isFinishing()) {
                                LogUtil.i(TAG, "mDecodeType = " + mDecodeType + ",finalUrl = " + finalUrl + " mPlayerDecoder = "
                                        + mPlayerDecoder);
                                if (!TextUtils.isEmpty(finalUrl) && finalUrl.startsWith("pptvsport") && mChannel != null) {
                                    mPlayerDecoder = 103;
                                    finalUrl = finalUrl.replace("pptvsport://", "");
                                    Map<String, String> map = UrlParamParser.parse(finalUrl);
                                    if (map.containsKey("vid")) {
                                        String vid = map.get("vid");
                                        String userDefinition = map.get("def");
                                        if (!TextUtils.isEmpty(vid)) {
                                            header = new HashMap<String, String>();
                                            header.put("stationName", mChannel.name);
                                            header.put("stationId", vid);
                                            header.put("def", userDefinition);
                                            mPlayer.setDecodeType(mPlayerDecoder);
                                        }
                                    }
                                } else {
                                    mPlayer.setDecodeType(mPlayerDecoder);
                                }
                                mPlayer.setDecodeType(mPlayerDecoder);
                                Log.e(TAG, "设置播放地址");
                                mPlayer.setVideoPath(finalUrl, header);
                                checkPlayerState();
                            }
                        }
                    }
                    break;
                }
                case 30: {
                    LogUtil.i(TAG, "handle-----------SHOW_EPG_WINDOW");
                    // Continues only while PopupManager reports isNoProgramShowing. Otherwise the
                    // message is dropped.
                    if (!PopupManager.getInstance().isNoProgramShowing())
                        return;
                    // A pending hide is cancelled so that an earlier timer can't close this new
                    // window. The window then hides itself after 8 s.
                    mHandler.removeMessages(31);
                    if (!isShowing("wheelEpgController") && !isShowing("liveMainController") && !isShowing("timeShiftController")
                            && !isEditPopShowing() && mChannel != null && mPlayerFlag == 0) {
                        Epg cEpg = peekCurrentEpg(mChannel);
                        Epg nEpg = peekNextEpg(mChannel);
                        LogUtil.i(TAG, "channel = currentEpg = " + cEpg + "nextEpg = " + nEpg);
                        PopupManager.getInstance().setUseSecond(isLoadAdFinish);
                        PopupManager.getInstance().showProgramInfo(mContext, mAnchorView, mChannel, cEpg, nEpg);
                        // The top ad is shown only once it has finished loading. hasShowAd records
                        // this so that case 31 closes only an ad that was actually shown.
                        if (isLoadAdFinish && mProgramAd != null) {
                            mProgramAd.show();
                            hasShowAd = true;
                        }
                        mHandler.sendEmptyMessageDelayed(31, 8000L);
                    }
                    break;
                }
                case 31:
                    LogUtil.i(TAG, "handle-----------HIDE_EPG_WINDOW");
                    PopupManager.getInstance().hideProgramPops();
                    // After a shown ad is closed, both flags are reset and a new ad is loaded. The
                    // next window shows an ad only after that load has finished.
                    if (isLoadAdFinish && mProgramAd != null && hasShowAd) {
                        isLoadAdFinish = false;
                        hasShowAd = false;
                        mProgramAd.close();
                        initProgramAd();
                    }
                    break;
                case 32: {
                    LiveChannel dchannel = (LiveChannel) msg.obj;
                    // msg.arg1 is passed on as text. The EPG list is refreshed only while the main
                    // controller is showing.
                    String time = "" + msg.arg1;
                    LogUtil.i(TAG, "channel.NAME = " + dchannel.name);
                    if (mLiveMainShowing) {
                        mMainController.refreshEpgs(dchannel, time);
                    }
                    setEpgWindowText();
                    break;
                }
                case 33:
                    LogUtil.i(TAG, "handle-----------NEED_FUTURE_EPG");
                    if (mChannel != null && mPlayerFlag == 0) {
                        long now = ServerTime.getTime(mContext);
                        String day = DAY_FORMAT.format(new Date(now));
                        ArrayList<Epg> epgsByDate = getEpgsByDate(mChannel, day);
                        if (epgsByDate != null && epgsByDate.size() > 0) {
                            int size = epgsByDate.size();
                            int last = size - 1;
                            int i = last;
                            // 从后往前找当前正在播放的节目
                            while (true) {
                                if (i < 0) {
                                    i = 0;
                                    break;
                                }
                                if (epgsByDate.get(i).compareTime(now) == 0) {
                                    break;
                                }
                                i--;
                            }
                            if (i == last) {
                                return;
                            }
                            Epg nextEpg = epgsByDate.get(i + 1);
                            // deltaTime is how long until the next programme starts. Example: now
                            // is 10:00:00 and the next programme starts at 10:00:30, so deltaTime
                            // is 30000 and the programme-info window is shown now. If the start
                            // were 10:05:00, deltaTime would be 300000, and the next check would
                            // come 240000 ms later, one minute before the start.
                            long deltaTime = nextEpg.startTime - now;
                            LogUtil.i(TAG, "deltaTime = " + deltaTime);
                            if (deltaTime <= 60000L) {
                                sendMessage(obtainMessage(30, 1, 0));
                                // A re-check is scheduled only when some programme follows
                                // nextEpg. If nextEpg lasts at most a minute, the check runs 10 s
                                // after it starts. Otherwise it runs one minute before it ends.
                                // Example: next starts in 30 s and lasts 30 min, so the delay is
                                // 30000 + 1800000 - 60000 = 1770000 ms.
                                i += 2;
                                if (i < size) {
                                    if (nextEpg.endTime - nextEpg.startTime <= 60000L) {
                                        sendEmptyMessageDelayed(33, deltaTime + 10000L);
                                    } else {
                                        sendEmptyMessageDelayed(33, nextEpg.endTime - now - 60000L);
                                    }
                                }
                            } else {
                                long delay = deltaTime - 60000L;
                                LogUtil.i(TAG, "NEED_FUTURE_EPG-->deltaTime = " + delay);
                                sendEmptyMessageDelayed(33, delay);
                            }
                        }
                    }
                    break;
                case 51:
                    LogUtil.i(TAG, "AUTO_CHANGE_SOURCE =" + isAutoChangeSource);
                    break;
                case 60:
                    // Removing pending clock messages restarts the 3 s timer on repeated requests,
                    // so only one hide is outstanding.
                    removeMessages(61);
                    removeMessages(60);
                    PopupManager.getInstance().initClockPop(mContext).showClockPop(mContext, mAnchorView);
                    sendEmptyMessageDelayed(61, 3000L);
                    break;
                case 61:
                    PopupManager.getInstance().hideClockPop();
                    break;
                case 62:
                    // The time-shift tip is shown only when time shift is enabled and mPlayerFlag
                    // is 0.
                    if (AppConfig.timeShiftEnabled && mPlayerFlag == 0) {
                        showTsTip();
                    }
                    break;
                case 63:
                    ((VstLiveActivity) mContext).hideTimeShiftTip();
                    if (mTsController != null) {
                        mTsController.hideTsTip();
                    }
                    break;
                case 70:
                case 71:
                    break;
                case 72:
                    // The EPG is fetched only if the channel in the request is still the current
                    // one.
                    if (liveChanelEquals(mChannel, (LiveChannel) msg.obj)) {
                        LogUtil.i(TAG, "requestEpgInfo --- getCurrentEpg");
                        getCurrentEpg();
                    }
                    break;
                case 73:
                    // Counts paused time in 500 ms steps. This keeps rescheduling itself until
                    // message 73 is removed.
                    mPauseTime = mPauseTime + 500L;
                    sendEmptyMessageDelayed(73, 500L);
                    break;
                case 75:
                    LogUtil.i(TAG, "popupmsg --= " + (Boolean) msg.obj + ",,,,mIsShowPopupAd = " + mIsShowPopupAd
                            + ",,,,mIsPrepared = " + mIsPreparedShowAd + ",,,mIsRepeatShow = " + mIsRepeatShow);
                    // With a channel and a true obj, the popup ad is shown only when all three
                    // flags allow it, and hide is never called on this path. A false obj or a null
                    // channel hides it.
                    if (mChannel != null && (Boolean) msg.obj) {
                        removeWelcome();
                        if (mIsShowPopupAd && mIsPreparedShowAd && mIsRepeatShow) {
                            PopupAdManager.getInstance((Context) mContext).show(mChannel.vid);
                        }
                        break;
                    }
                    PopupAdManager.getInstance((Context) mContext).hidePopup();
                    break;
                case 76:
                    if ((Boolean) msg.obj) {
                        PopupAdManager.getInstance((Context) mContext).startShow();
                        break;
                    }
                    PopupAdManager.getInstance((Context) mContext).stopShow();
                    break;
                case 77:
                    if (mChannel != null) {
                        Epg epg = mCurrentLiveEpg;
                        LiveType type = mType;
                        LiveChannel channel = mChannel;
                    }
                    break;
                case 78:
                    LogUtil.i(TAG, "quality--mLastLiveQuality = " + mLastLiveQuality);
                    PrefUtil.put("last_live_quality", mLastLiveQuality);
                    // mChannel must be non-null here, because it is dereferenced for the
                    // per-channel quality key.
                    PrefUtil.put(mChannel.vid, mLastLiveQualityUrl);
                    break;
                case 83:
                    if (msg.obj instanceof LiveChannel) {
                        final LiveChannel channel = (LiveChannel) msg.obj;
                        LogUtil.i(TAG, "play -" + channel.name);
                        ThreadUtil.execute(new Runnable() {

                            @Override
                            public void run() {
                                // This runs on a worker thread. mOriginPlayUrl is read when the
                                // task runs, not when message 83 was handled.
                                ArrayMap map2 = new ArrayMap<>();
                                map2.put("channelType", channel.channelType);
                                map2.put("channelName", channel.name);
                                map2.put("channelNameID", channel.name + "_" + channel.vid);
                                String sourceByUrl = SoManagerUtil.getSourceByUrl(mOriginPlayUrl);
                                map2.put("source", sourceByUrl);
                                ArrayMap<String, String> map3 = EventParamUtil.toStringMap(map2);
                                MobclickAgent.onEvent(mContext, "live_xiaowei_play_count_new", map3);
                                String reportUrl = channel.playReportUrl;
                                if (!TextUtils.isEmpty(reportUrl)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", reportUrl);
                                    bundle.putString("name", channel.name);
                                    bundle.putString("source", sourceByUrl);
                                    bundle.putBoolean("isFromWifi", channel.isFromWifi);
                                    SoManagerBridge.reportPlay(bundle);
                                }
                            }
                        });
                        // Channels with shopFlag 1 report an additional play event.
                        if (1 == channel.shopFlag) {
                            ThreadUtil.execute(new Runnable() {

                                @Override
                                public void run() {
                                    ArrayMap map2 = new ArrayMap<>();
                                    map2.put("channelType", channel.channelType);
                                    map2.put("channelName", channel.name);
                                    map2.put("channelNameID", channel.name + "_" + channel.vid);
                                    map2.put("channelID", channel.vid);
                                    MobclickAgent.onEvent(mContext, "live_xw_shop_play_count", map2);
                                }
                            });
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
