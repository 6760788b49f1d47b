package com.brivelia.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.dev.common.pref.PrefUtil;
import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ThreadUtil;
import com.brivelia.dev.common.widget.LoadingPop;
import com.brivelia.dev.common.widget.NoticePop;
import com.brivelia.live.controller.EpgController;
import com.brivelia.live.controller.EpgView;
import com.brivelia.live.controller.LiveController;
import com.brivelia.live.controller.TimeShiftController;
import com.brivelia.live.db.Epg;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.live.db.LiveType;
import com.brivelia.live.huibo.core.HuiboController;
import com.brivelia.live.popupad.PopupAdManager;
import com.brivelia.live.reserve.ReserveItem;
import com.brivelia.live.reserve.ReserveListener;
import com.brivelia.live.reserve.ReserveManager;
import com.brivelia.net.OkHttpManager;
import com.brivelia.player.Media.VideoPlayer;
import com.brivelia.player.parse.SoManagerBridge;
import com.xw.app.main.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LiveControllerManager extends LiveController implements LoadingPop.ILoadingControl, NoticePop.INoticeControl, EpgView.EpgListener, TimeShiftController.TimeShiftCallback, EpgController.EpgCallback, VideoPlayer.OnCompletionListener,  VideoPlayer.OnErrorListener, VideoPlayer.OnInfoListener, VideoPlayer.OnPreparedListener {

    private static boolean ENABLE_AUTO_TEST_SOURCE;
    private static final String TAG;
    private static final SimpleDateFormat DAY_FORMAT;
    private String mAdsData;
    private Epg mCurrentLiveEpg = null;
    private int mErrorCode = 0;
    private boolean mIsBuff;
    private boolean mIsPreparedShowAd;
    private long mStartBuffTime;
    private Context mContext = null;
    private EpgView mMainController = null;
    private ArrayMap<Epg, HuiboController> mHuiboMap = new ArrayMap<Epg, HuiboController>();
    private LiveType mType = ALL_TYPE;
    private int mWheelEpgKeyCode = -1;
    public HuiboController mHuibo = null;
    private int mShiftPosition = 0;
    private boolean isBuffering = false;
    private ArrayList<Integer> mInvalidLiveSources = new ArrayList<Integer>();
    private ArrayList<Integer> mInvalidTsSources = new ArrayList<Integer>();
    private String mHuiKanEpgName = null;
    private String mOriginPlayUrl = null;
    private long mPlayTime = 0;

    private long mChannelPlayTime = 0;

    private int mShowLiveEpgTipsCount = 0;
    private boolean hasGetPcCustom = false;
    private int mPlaySuccessCount = 0;

    public boolean mIsFromShopActivity = false;
    public boolean mIsLeaveShopChannel = true;
    private long changeTime = 0L;
    private boolean isShowAds = false;
    private LiveChannel mWatchShopLiveChannel = null;
    private long mStartWatchTime = 0L;
    private long nextTime = 0L;
    private boolean mIsEnableAutoNextChannel = false;
    private boolean hasCloseAd = false;
    private boolean hasShowXfAd = false;
    private long playTime = 0L;
    private long mShowAdTime = SoManagerBridge.getShowAdTime();

    private VstLiveActivity mVstLivePlayer;

    class PushPlayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.brivelia.live.ACTION.PUSH.PLAY".equals(intent.getAction())) {
                // Replays the current channel so the pushed url is picked up.
                mPushUrl = intent.getStringExtra("url");
                changeChannel(mChannel);
            }
        }
    }

    class SpeedChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("live.intent.action.Speed_Changed_BROADCAST".equals(intent.getAction())){
                // Speed defaults to 0 when the extra is absent.
                mSpeed = intent.getIntExtra("SPEED",0);
            }
        }
    }

    class HideAdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.brivelia.live.reserve.HideADReceiver".equals(intent.getAction())){
                isShowAds = false;
                // Both the manager and the ad info must exist; the flag is cleared either way.
                if (mDynamicAdsManager != null && mDynamicAdsInfo != null) {
                    mDynamicAdsManager.setAdVisible(mDynamicAdsInfo, false);
                }
            }
        }
    }

    class ShowAdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.brivelia.live.reserve.ShowADReceiver".equals(intent.getAction())){
                updateAdData(intent.getExtras());
            }
        }
    }

    class TimeShiftUrlTask implements Runnable {

        private String url = null;
        private int timeOffset;

        public TimeShiftUrlTask(String url, int timeOffset) {
            this.url = url;
            this.timeOffset = timeOffset;
        }

        @Override
        public void run() {
            // Builds the URL for the moment timeOffset before the current server time. The result
            // goes back as message 25 so the handler starts playback.
            String finalUrl = SoManagerUtil.getTimerShiftUrl(url, ServerTime.getServerTime(mContext) - timeOffset);
            LogUtil.i(TAG, "ts-->finalUrl = " + finalUrl);
            mHandler.sendMessage(mHandler.obtainMessage(25, finalUrl));
        }

    }

    @Override
    public boolean onChangeLiveEpg(LiveChannel channel, LiveType type, Epg epg, View view) {
        if (channel == null || type == null || epg == null || view == null) {
            return false;
        }
        boolean ret = true;
        // -1: already aired, 1: not yet aired, 0: airing now
        final int ret_state = epg.getState(ServerTime.getServerTime(mContext));
        // vid stays 0 when epg.vid is not a number; the reservation is still created with 0.
        int vid = 0;
        try {
            vid = Integer.parseInt(epg.vid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String channelName = channel.name;
        if (ret_state == -1) {
            if (!TextUtils.isEmpty(epg.playbackUrl)) {

                mCurrentLiveEpg = epg;

//              回看友盟统计
                MobclickAgent.onEvent(mContext, "30param_live_count", "直播回看");

                mChannel = channel;
                mType = type;

                mPlayerFlag = 1;

                mHuiKanEpgName = epg.title;
                // Clear every pending handler message before switching to playback, so queued
                // live-play work can't override the new epg.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessage(31);

                mHandler.sendEmptyMessage(15);
                clearHuibo();
                clearTimeShift();
                // Controllers are cached per epg. A cached one is reset and reused via message 23;
                // otherwise message 22 builds one from the epg.
                HuiboController helper = mHuiboMap.get(epg);
                if (helper != null) {
                    helper.reset();
                    mHandler.sendMessage(mHandler.obtainMessage(
                            23, helper));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(
                            22, epg));
                }
            } else {
                ret = false;
            }
        } else if (ret_state == 1) {
            MobclickAgent.onEvent(mContext, "30param_live_count", "直播预约");

            final ImageView tagView = (ImageView)view.findViewById(R.id.programTag);

            // The reservation gets startTime divided by 1000, truncated: 1,500,999 becomes 1,500.
            final ReserveItem reserve = new ReserveItem(vid, epg.startTime
                    / 1000L, channelName, epg.title);

            boolean reserved = ReserveManager.isReserved(mContext, reserve);
            // A conflict is looked up only for a new reservation; when cancelling, item is null.
            ReserveItem item = !reserved ? ReserveManager.findConflict(mContext, reserve) : null;

            ReserveManager.showReserveDialog(mContext, reserved, reserve, item, new ReserveListener() {
                @Override
                public void onCancelReserve(ReserveItem reserve) {
                    reserve.cancel(mContext);
                    tagView.setImageResource(R.drawable.ic_live_yuyue);
                }

                @Override
                public void onReserve(ReserveItem reserve, ReserveItem item) {
                    if (item == null) {
                        reserve.save(mContext);
                    } else {
                        // The conflicting reservation is removed and cancelled before the new one
                        // is saved.
                        ReserveManager.removeReserve(mContext, item);
                        item.cancel(mContext);
                        reserve.save(mContext);
                    }
                    tagView.setImageResource(R.drawable.ic_live_yiyuyue);
                }

                @Override
                public void onDismiss() {
                    LogUtil.e("--->dismiss");
                    // Focus is refreshed only if the main controller is still on screen after the
                    // dialog closes.
                    if(isShowing("liveMainController")) {
                        mMainController.refreshEpgFocus();
                    }
                }
            });

        } else if (ret_state == 0) {
            mType = type;
            changeChannel(channel);
        }
        return ret;
    }

    @Override
    public boolean isSimpleVersion() {
        if (mMainController != null) {
            return mMainController.isSimpleMode();
        }
        return false;
    }

    @Override
    public int getKeyCode() {
        return mWheelEpgKeyCode;
    }

    @Override
    public LiveChannel getLiveChannel() {
        return mChannel;
    }

    @Override
    public ArrayList<LiveChannel> getLiveChannels() {
        // Returns null, not an empty list, when there is no type or the type has no channels.
        // Hidden channels are left out.
        if (mType != null) {
            ArrayList<LiveChannel> channels = getChannelsByType(mType);
            int size = channels == null ? 0 : channels.size();
            if (size > 0) {
                ArrayList<LiveChannel> ret = new ArrayList<LiveChannel>();
                for (int i = 0; i < size; i++) {
                    LiveChannel item = channels.get(i);
                    if (!item.hidden) {
                        ret.add(item);
                    }
                }
                return ret;
            }
        }
        return null;
    }

    @Override
    public void onChangeLiveChannel(LiveChannel channel) {
        if (mType != null) {
            LiveChannel old = mChannel;
            changeChannel(channel, false);
        }
    }

    @Override
    public void showMainController() {
        if (mMainController != null) {
            mMainController.setAutoHideTime(10000);
            removeAndSendMessages(60);
            // The epg tips message is scheduled only while it has been shown fewer than 2 times.
            if (mShowLiveEpgTipsCount < 2) {
                mHandler.sendEmptyMessageDelayed(71, 1000L);
            }
            // Push types are loaded once pc custom data is available; otherwise root types are
            // loaded.
            if (hasGetPcCustom) {
                mMainController.loadPushTypes();
            } else {
                mMainController.loadRootTypes();
            }
            show("liveMainController", -1);
        }
    }

    @Override
    public boolean supportTs() {
        return mChannel != null && mChannel.tsUrls != null && mChannel.tsUrls.length > 0;
    }

    @Override
    public boolean isShiftPlaying() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void pauseShiftPlay() {
        executePause();
        MobclickAgent.onEvent(mContext, "30param_live_count", "时移暂停");
    }

    @Override
    public void startShiftPlay(int shiftPosition) {
        if (mPlayer != null) {
            LogUtil.i(TAG, "jeson--startShiftPlay shiftPosition=" + shiftPosition);
            MobclickAgent.onEvent(mContext, "30param_live_count", "时移播放");
            // A zero or negative position means back to live. A position beyond getShiftDuration()
            // also returns to live, after a toast.
            if (shiftPosition <= 0) {
                mShiftPosition = 0;
                changeChannel(mChannel);
            } else if (shiftPosition > getShiftDuration()) {
                mShiftPosition = 0;
                showLiveToast(mContext, mContext.getString(R.string.ts_pause_to_long));
                changeChannel(mChannel);
            } else if (shiftPosition <= mShiftPosition || shiftPosition - mShiftPosition >= 10000) {
                mShiftPosition = shiftPosition;
                changeTsPlay(mShiftPosition + 3000);
            } else {
                LogUtil.i(TAG, "时移小于10秒继续播放");
                // While still live (0), a small forward request leaves the position at 0, so the
                // display keeps treating playback as live.
                if (mShiftPosition > 0) {
                    mShiftPosition = shiftPosition;
                }
                executePlay();
            }
        }
    }

    @Override
    public CharSequence getShiftEpg() {
        CharSequence ret = null;
        // The programme shown is the one airing at server time minus the shift position.
        Epg epg = getEpgByTime(ServerTime.getServerTime(mContext) - getShiftPosition(), mChannel);
        String emptyText = mContext.getString(R.string.empty_txt);
        ret = epg != null ? epg.title : emptyText;
        return ret;
    }

    @Override
    public int getShiftPosition() {
        return mShiftPosition;
    }

    @Override
    public void showMenuController() {
        show("MenuController");
        MobclickAgent.onEvent(mContext, "30param_live_count", "直播设置菜单");
    }

    // mPlayerFlag: 0 = live, 1 = playback, 2 = time shift
    @Override
    public void onCompletion(VideoPlayer player) {
        LogUtil.i(TAG, "onCompletion-->");
        // In playback, continue with the next URL from mHuibo. When none is left, or mHuibo is
        // null, fall back to the channel.
        if (mPlayerFlag == 1) {
            String nextUrl = null;
            if (mHuibo != null && (nextUrl = mHuibo.nextUrl()) != null) {
                mHandler.sendMessage(mHandler.obtainMessage(26, 0, 0, nextUrl));
            }else {
                changeChannel(mChannel, false);
            }
        } else if (mPlayerFlag == 0) {
            if (mChannel != null && mChannel.sourceUrls != null && mChannel.sourceUrls.length > 0) {
                // Step to the next source with wrap-around. With 3 sources, index 2 goes back to
                // 0.
                int index = (mChannel.sourceIndex + 1) % mChannel.sourceUrls.length;
                autoChangeSource(true, index, true);
                LogUtil.i(TAG, "oncomplete index = " + index);
            }
        }
    }

    private void sendYFnotice(final boolean success) {
        // The notice call runs on a worker thread, not on the caller's thread.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    SoManagerBridge.notifyPlaySuccess();
                } else {
                    SoManagerBridge.notifyPlayBuffering();
                }
            }
        });
    }

    @Override
    public boolean onError(VideoPlayer player, int what, int extra) {
    	Log.e(TAG, "播放错误");
        nextTime = 0;
        mErrorCode = what;
        if (mChannel != null) {
            LogUtil.i(TAG, "big--onError what=" + what + ",extra="
                    + extra + "--from-->" + mChannel.source);
            if ("频道".equals(mChannel.source)) {
                // Remove before posting so a burst of errors within 500 ms collapses into one
                // report and one handleError run.
                mHandler.removeCallbacks(postErrorToServer);
                mHandler.postDelayed(postErrorToServer, 500L);
            }
            mHandler.removeCallbacks(handleError);
            mHandler.postDelayed(handleError, 500);
        }
        return true;
    }

    private Runnable handleError = new Runnable() {
        @Override
        public void run() {
            LogUtil.i(TAG, "handleLivePlayerError -->handleError");
            handleLivePlayerError();
        }
    };

    @Override
    public void onPrepared(VideoPlayer player) {
        LogUtil.i(TAG, "onPrepared-->");
        sendYFnotice(true);
        mPlaySuccessCount++;
        // Auto test mode moves on 3 seconds after each successful prepare. The earlier callback is
        // removed first, so only one is pending.
        if(ENABLE_AUTO_TEST_SOURCE) {
            mHandler.removeCallbacks(mNextRunable);
            mHandler.postDelayed(mNextRunable, 3000);
            mIsEnableAutoNextChannel = true;
        } else {
            mIsEnableAutoNextChannel = false;
        }

        // A prepare that isn't from the shop activity marks any previous shop channel as left. One
        // that is records the start time and channel, then clears the flag so only the first
        // prepare counts.
        if (!mIsFromShopActivity && !mIsLeaveShopChannel) {
            mIsLeaveShopChannel = true;
        }
        if (mIsFromShopActivity) {
            mStartWatchTime = ServerTime.getServerTime(mContext);
            mWatchShopLiveChannel = mChannel;
            mIsFromShopActivity = false;
            mIsLeaveShopChannel = false;
        }

        // The logo depends on the channel vid; any other vid gets the default logo.
        if("10790".equals(mChannel.vid)){
            mVstLivePlayer.showFirstSpecialLogo();
        }else if("11391".equals(mChannel.vid)){
            mVstLivePlayer.showSecondSpecialLogo();
        }else{
            mVstLivePlayer.showDefaultLogo();
        }

        showAds(mAdsData);
        dynamicShowAds(isShowAds);
        changeTime = SystemClock.elapsedRealtime();
        // Both start times are set only while they are 0, so later prepares keep the first value.
        if (mPlayTime == 0) {
            mPlayTime = SystemClock.elapsedRealtime();
        }

        if (mChannelPlayTime == 0) {
            mChannelPlayTime = SystemClock.elapsedRealtime();
        }

        // Drop queued 51, 33 and 15, so a delayed message from buffering or an earlier start can't
        // fire once playback is running.
        mHandler.removeMessages(51);
        mHandler.removeMessages(33);
        mHandler.removeMessages(15);

        LogUtil.i(TAG, "onPrepared-->HIDE_LOADING");
        mHandler.sendEmptyMessage(16);

        String type = "";
        if (mPlayerFlag == 0) {
            Integer index = mChannel.sourceIndex;
            // The index is boxed on purpose, so remove(Object) drops the matching source number
            // rather than the element at that position of the list.
            if (mInvalidLiveSources.contains(index)) {
                mInvalidLiveSources.remove(index);
            }
            type = "直播";
            if (mChannel != null && (mChannel.epgId || mChannel.hasPlayback)
                    && !isChangeDecode) {
                Epg current = peekCurrentEpg(mChannel);
                if (current == null) {
                    LogUtil.i(TAG, "requestEpgInfo--epg = null");
                    requestEpgInfo(mChannel, DAY_FORMAT.format(new Date(ServerTime.getServerTime(mContext))));
                }
                // Message 33 is removed at the top of every onPrepared, so only one 10-second
                // check is pending at a time.
                mHandler.sendEmptyMessageDelayed(33, 10 * 1000);
            }

            if ("频道".equals(mChannel.source) || "WiFi传源".equals(mChannel.source)) {
                mRecodeHelper.saveRecord(mChannel.vid, mChannel.name, mChannel.sourceIndex, ServerTime.getServerTime(mContext));

                LogUtil.i(TAG, "big--onprepared type-->" + mType);

                if (mType != null) {
                    PrefUtil.put("last_channel_type_id", mType.id);
                    PrefUtil.put("type_root_from", mType.source);
                }
            }
        } else if (mPlayerFlag == 1) {
            if (mHuibo != null) {
                type = "回看";
                if (mHuibo.seekPosition > 0) {
                    mPlayer.seekTo(mHuibo.seekPosition);
                }
                mHuibo.onPlayStart();
            }
        } else if (mPlayerFlag == 2) {
            type = "时移";
            // Boxed for the same reason as the live index: remove(Object) removes the value, not a
            // position.
            Integer index = mChannel.tsIndex;
            if (mInvalidTsSources.contains(index)) {
                mInvalidTsSources.remove(index);
            }
        }
        analyticLive(type);
        executePlay();

        removeAndSendMessages(63);
        removeAndSendMessagesDelayed(62, 20000L);

        mIsPreparedShowAd = true;

        PopupAdManager.getInstance(mContext).loadAd(mChannel.vid);

        startToPrepareAd();
        // Messages 75 and 76 are sent while playTime is below the show-ad time, or once the ad has
        // been both shown and closed.
        if (playTime < mShowAdTime || (hasShowXfAd && hasCloseAd)) {
            mHandler.sendMessage(mHandler.obtainMessage(75, true));
            mHandler.sendMessage(mHandler.obtainMessage(76, true));
        }

        // One-shot: the flag is cleared, so only the first prepare after it is set schedules
        // message 78.
        if (mIsSaveLastLiveQuality) {
            LogUtil.i(TAG, "quality--mLastLiveQuality = " + mLastLiveQuality + ",mLastLiveQualityUrl = " + mLastLiveQualityUrl);
            removeAndSendMessagesDelayed(78, 30000L);
            mIsSaveLastLiveQuality = false;
        }

        // mChannel is captured so the background analytics and message 83 refer to this channel
        // even if mChannel changes meanwhile.
        final LiveChannel channel = mChannel;
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, String> analyMap = new ArrayMap<>();
                analyMap.put("channelType", channel.source);
                analyMap.put("channelName", channel.name);
                analyMap.put("source", SoManagerUtil.getSourceByUrl(mOriginPlayUrl));
                analyMap = OkHttpManager.fillAreaParams(analyMap);
                LogUtil.i(TAG, "analyMap = " + analyMap);
                MobclickAgent.onEvent(mContext, "live_xiaowei_play_count", analyMap);
            }
        });
        Message msg = new Message();
        msg.what = 83;
        msg.obj =  channel;
        // Only the most recent channel's message 83 stays queued.
        mHandler.removeMessages(83);
        mHandler.sendMessageDelayed(msg, 30 * 1000);

    }

    @Override
    public boolean onInfo(VideoPlayer player, int what, int extra, Bundle bundle) {
        if (what == -18888) {
            changeSource();
        } else if (what == 65535) {
            if (bundle != null) {
                String uri = bundle.getString("uri");
                int checkTime = bundle.getInt("seek");
                int count = bundle.getInt("count");
            }
            mHandler.sendMessage(mHandler.obtainMessage(15,
                    mPlayerFlag, 0));
            return true;
        } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            LogUtil.i(TAG, "what = " + what + " isBuffering = " + isBuffering);
            // A repeated BUFFERING_START is ignored until BUFFERING_END clears the flag. Message
            // 15 waits 500 ms, so a stall that ends sooner is cancelled by removeMessages(15)
            // below.
            if (!isBuffering) {
                isBuffering = true;
                mIsBuff = true;
                checkIsBuff();
                mHandler.sendMessageDelayed(mHandler.obtainMessage(15, mPlayerFlag, 0),500);
                mStartBuffTime = System.currentTimeMillis();
                sendYFnotice(false);
            }
            return true;
        } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            Log.d(TAG, "what = " + what + " isBuffering = " + isBuffering);
             if (isBuffering) {
                isBuffering = false;
                mIsBuff = false;
                mHandler.removeMessages(15);
                mHandler.sendEmptyMessage(16);
                sendYFnotice(true);
            }
        }
        return false;
    }

}
