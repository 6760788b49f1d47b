package com.brivelia.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.umeng.analytics.MobclickAgent;
import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.dev.common.analytic.AlwayAnalytic;
import com.brivelia.dev.common.base.ComponentContext;
import com.brivelia.dev.common.prefs.PrefUtil;
import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.dev.common.http.HttpExecutor;
import com.brivelia.dev.common.util.ClockUtil;
import com.brivelia.dev.common.util.LogUtil;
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
import com.brivelia.live.epg.RecommendEpg;
import com.brivelia.live.playback.control.HuiboController;
import com.brivelia.live.popupad.PopupAdManager;
import com.brivelia.player.Media.VideoPlayer;
import com.brivelia.player.overlay.LayoutSlot;
import com.brivelia.player.parse.SoManagerBridge;
import com.brivelia.player.setting.SettingInfo;
import com.report.StatsReporter;
import java.util.HashMap;
import org.json.JSONObject;

public class LiveControllerManager extends LiveController implements LoadingPop.ILoadingControl, NoticePop.INoticeControl, EpgView.EpgListener, TimeShiftController.TimeShiftCallback, EpgController.EpgCallback, VideoPlayer.OnCompletionListener, VideoPlayer.OnErrorListener, VideoPlayer.OnInfoListener, VideoPlayer.OnPreparedListener {
    private static final String TAG;
    public static final LiveType ALL_TYPE;
    private ChannelListReceiver mTvListPushReceiver;
    private PushPlayReceiver mPushRecevier;
    private HideAdReceiver mADHideBroadCastReceiver;
    private ShowAdReceiver mADShowBroadCastReceiver;
    private VstLiveActivity mVstLivePlayer;
    private Context mContext = null;
    private LiveType mType = ALL_TYPE;
    public HuiboController mHuibo = null;
    private LayoutSlot mDynamicAdsInfo;
    private SpeedChangedReceiver mSpeedReceiver;
    private int mSpeed = 0;
    private boolean mIsPreparedShowAd;
    private boolean isReverseUpDown = false;
    private long mReserveChangeTime = 0;
    private String mHuiKanEpgName = null;
    private int mSeekPosition = 0;
    private int mChangeCount = 0;
    private LiveChannel mLastLiveChannel = null;
    private Epg mLastLiveEpg = null;
    private Epg mCurrentLiveEpg;
    private Epg mChannelCurrentEpg = null;
    private LiveType mLastLiveType = null;
    private LiveType mCurrentLiveType = null;
    private Epg mLastPlayBackEpg = null;
    private boolean isShowAds = false;
    private long nextTime = 0L;
    private boolean isRetry = true;
    private int mP2pRetryCount = 0;
    private int mP2pRetryDefaultCount = 0;
    private long mStartTime;
    private String mLastPlayBackProgram;
    private long mPauseTime;
    private int mLastPlayerflag;

    class SpeedChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("live.intent.action.Speed_Changed_BROADCAST".equals(intent.getAction())) {
                // A missing extra resets the speed to 0.
                LiveControllerManager.this.mSpeed = intent.getIntExtra("SPEED", 0);
            }
        }
    }

    class HideAdReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.brivelia.live.reserve.HideADReceiver".equals(intent.getAction())) {
                LiveControllerManager.this.isShowAds = false;
                // Hides the slot only when both the manager and a slot exist. isShowAds is cleared
                // either way.
                if (!(LiveControllerManager.this.mDynamicAdsManager == null || LiveControllerManager.this.mDynamicAdsInfo == null)) {
                    LiveControllerManager.this.mDynamicAdsManager.setVisible(LiveControllerManager.this.mDynamicAdsInfo, false);
                }
            }
        }
    }

    class ShowAdReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.brivelia.live.reserve.ShowADReceiver".equals(intent.getAction())) {
                LiveControllerManager.this.updateAdData(intent.getExtras());
            }
        }
    }

    class PushPlayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.brivelia.live.ACTION.PUSH.PLAY".equals(intent.getAction())) {
                // The pushed URL is stored before the current channel is reloaded, so the reload
                // can read it.
                mPushUrl = intent.getStringExtra("url");
                changeChannel(mChannel);
            }
        }
    }

    // Builds the time-shift URL for the given offset and posts it to the handler.
    class TimeShiftUrlTask implements Runnable {
        private String url = null;
        private int timeOffset;

        public TimeShiftUrlTask(String url, int timeOffset) {
            this.url = url;
            this.timeOffset = timeOffset;
        }

        @Override
        public void run() {
            // The time-shift point is server time minus the offset. Message 25 carries the
            // resulting URL.
            String url1 = SoManagerUtil.getTimerShiftUrl(url, ServerTime.getTime(mContext) - timeOffset);
            LogUtil.i(TAG, "ts-->finalUrl = " + url1);
            mHandler.sendMessage(mHandler.obtainMessage(25, url1));
        }
    }

    @Override
    public String getLoadingSource() {
        // The channel label is shown only while up/down is reversed and the player flag is 0 or 1.
        // Otherwise the text is empty.
        if (isReverseUpDown && mChannel != null && (mPlayerFlag == 1 || mPlayerFlag == 0)) {
            return mChannel.number + "  " + mChannel.name;
        }
        return "";
    }

    @Override
    public String getNetSpeed() {
        // Integer division: 2500 gives "2M/S". Exactly 1024 still shows as "1024KB/S".
        if (mSpeed > 1024) {
            return (mSpeed / 1024) + "M/S";
        }
        return mSpeed + "KB/S";
    }

    @Override
    public void onNoticeClick() {
        RecommendEpg epg = null;
        Object obj = PopupManager.getInstance().initNoticePop(this.mContext, LiveControllerManager.this).getNoticeObject();
        if (obj != null && (obj instanceof RecommendEpg)) {
            epg = (RecommendEpg) obj;
        }
        if (epg != null) {
            LiveChannel channel = LiveControllerManager.this.getChannelByVidOrNum(epg.getVid());
            if (channel != null) {
                this.mChannel = channel;
                // Keeps the current type if the channel belongs to it. Otherwise it takes the
                // channel's first type, or ALL_TYPE when the channel has none.
                if (!this.mChannel.types.contains(this.mType)) {
                    if (channel.types.size() > 0) {
                        this.mType = channel.types.get(0);
                    } else {
                        this.mType = ALL_TYPE;
                    }
                }
                if (this.mChannel != null) {
                    LiveControllerManager.this.changeChannel(this.mChannel, false);
                }
            }
        }
    }

    public void changeSource() {
        if (mChannel != null) {
            if (mPlayerFlag == 2) {
                if (mChannel.shiftUrls != null && mChannel.shiftUrls.length > 0) {
                    // Cycles to the next time-shift URL, wrapping from the last back to 0. Other
                    // player flags, or an empty list, do nothing.
                    int index = (mChannel.shiftUrlIndex + 1) % mChannel.shiftUrls.length;
                    this.mIsCancelTimer = true;
                    LiveControllerManager.this.changeTsSource(index);
                    return;
                }
                return;
            } else if (mPlayerFlag == 0 && mChannel.urls != null && mChannel.urls.length > 0) {
                // Only player flag 0 cycles live URLs: with urlIndex 2 of 3, the next index is 0.
                int index = (mChannel.urlIndex + 1) % mChannel.urls.length;
                this.mIsCancelTimer = true;
                LiveControllerManager.this.changeLiveSource(index, true);
                return;
            } else {
                return;
            }
        }
    }

    private void resetPlayerDecoder() {
        mPlayerDecoder = mDecodeType;
    }

    @Override
    public String changeLiveSource(int index, boolean isChangeCount) {
        if (!SoManagerBridge.isSoManagerAvailable() || mChannel == null || mChannel.urls == null || mChannel.urls.length <= 0) {
            return "";
        }
        if (isChangeCount) {
            // The change counter grows only when the caller asks.
            mChangeCount++;
        }
        resetPlayerDecoder();
        PopupAdManager.getInstance(mContext).dismissPopup();
        mIsPreparedShowAd = false;
        LogUtil.i(TAG, "popupadmsg--remove_SHOW_POPUPAD");
        mHandler.sendMessage(mHandler.obtainMessage(75, false));
        mHandler.sendMessage(mHandler.obtainMessage(76, false));
        SettingInfo settingInfo = mSettings.get(3);
        SettingInfo settingInfo2 = mSettings.get(4);
        if (settingInfo != null) {
            settingInfo.setSetting(Integer.valueOf(index));
        }
        if (settingInfo2 != null) {
            settingInfo2.setSetting(Integer.valueOf(index));
        }
        // Clears every pending message and runnable on mHandler, so only what is posted after this
        // point remains queued for the new source.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(13);
        mHandler.sendEmptyMessage(61);
        PopupManager.getInstance().hideProgramPops();
        isRetry = true;
        // Retry state is reset so the new source gets the full P2P retry budget.
        mP2pRetryCount = mP2pRetryDefaultCount;
        mReserveChangeTime = 0;
        PopupManager.getInstance().setLoadingWidth(0).refreshLoading();
        int index2 = index;
        // A negative index wraps from the end and a large one wraps by modulo: with three URLs, -1
        // becomes 2 and 4 becomes 1. The wrapped value is stored back as urlIndex.
        while (index2 < 0) {
            index2 += mChannel.urls.length;
        }
        index2 %= mChannel.urls.length;
        mChannel.urlIndex = index2;
        String url = mChannel.urls[index2];
        // The decoded URL is sent 50 ms later, after the clearing and hiding messages posted
        // above.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(20, getDecodeUrl(url)), 50);
        return url;
    }

    @Override
    public void changeTsSource(int index) {
        resetPlayerDecoder();
        PopupAdManager.getInstance(mContext).dismissPopup();
        mIsPreparedShowAd = false;
        LogUtil.i(TAG, "popupadmsg--remove_SHOW_POPUPAD");
        mHandler.sendMessage(mHandler.obtainMessage(75, false));
        mHandler.sendMessage(mHandler.obtainMessage(76, false));
        if (mChannel != null && mChannel.shiftUrls != null && mChannel.shiftUrls.length > 0) {
            SettingInfo setting = mSettings.get(5);
            if (setting != null) {
                setting.setSetting(Integer.valueOf(index));
            }
            // Forces time-shift mode before the stream is requested.
            mPlayerFlag = 2;
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessage(13);
            LogUtil.i(TAG, "showPopupAd--HIDE_EPG_WINDOW");
            mHandler.sendEmptyMessage(31);
            mHandler.sendEmptyMessage(61);
            isRetry = true;
            mReserveChangeTime = 0;
            PopupManager.getInstance().setLoadingWidth(0).refreshLoading();
            // Unlike changeLiveSource, the index is stored and used as is, so callers must pass a
            // value in [0, shiftUrls.length). changeSource keeps it in range with its modulo.
            mChannel.shiftUrlIndex = index;
            String url = mChannel.shiftUrls[mChannel.shiftUrlIndex];
            // Message 24 carries the shift position in arg1 and the URL as obj.
            Message msg = mHandler.obtainMessage(24, getShiftPosition(), 0, url);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean seekTo(int position) {
        // Seeking works only in player flag 1 with both a HuiboController and a player present.
        if (mPlayerFlag != 1 || this.mHuibo == null || mPlayer == null) {
            return false;
        }
        MobclickAgent.onEvent(mContext, "30param_live_count", "快进快退");
        return this.mHuibo.seekTo(position, mPlayer, this.mHandler);
    }

    @Override
    public boolean isPlaying() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void executePlay() {
        LogUtil.i(TAG, "executePlay");
        if (mPlayer != null) {
            mPlayer.start();
            // The stored seek position is applied once after start and then zeroed, so a later
            // resume does not seek again.
            if (mSeekPosition > 0) {
                mPlayer.seekTo(mSeekPosition);
                mSeekPosition = 0;
            }
            mHandler.removeMessages(73);
        }
    }

    @Override
    public void executePause() {
        LogUtil.i(TAG, "executePause");
        if (mPlayer != null) {
            mPlayer.pause();
            mHandler.removeMessages(15);
            LogUtil.i(TAG, "executePause-->HIDE_LOADING");
            mHandler.sendEmptyMessage(16);
            // Message 73 fires after 500 ms of pause. executePlay removes it, so resuming within
            // that time cancels it.
            mHandler.sendEmptyMessageDelayed(73, 500);
        }
    }

    @Override
    public long getDuration() {
        // Duration and position are known only in player flag 1 with a HuiboController. Otherwise
        // they report 0.
        if (mPlayerFlag == 1 && this.mHuibo != null) {
            return this.mHuibo.getDuration(mPlayer);
        }
        return 0;
    }

    @Override
    public long getPosition() {
        if (mPlayerFlag == 1 && this.mHuibo != null) {
            return this.mHuibo.getPosition(mPlayer);
        }
        return 0;
    }

    @Override
    public CharSequence getFilmTitle() {
        return this.mHuiKanEpgName;
    }

    @Override
    public int getRate() {
        return this.mSpeed;
    }

    private void updateAdData(Bundle bundle) {
        this.isShowAds = true;
        // isShowAds is set even for a null bundle, which keeps the previous slot. Missing keys
        // give 0 or null.
        if (bundle != null) {
            int top = bundle.getInt("top");
            int left = bundle.getInt("left");
            int width = bundle.getInt("width");
            int height = bundle.getInt("height");
            String src = bundle.getString("src");
            this.mDynamicAdsInfo = new LayoutSlot(top, left, width, height, src);
        }
    }

    boolean isShareChannel(LiveChannel ch) {
        LogUtil.i("isShareChannel = " + ch);
        return ch != null && ch.shared;
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            // Context.RECEIVER_NOT_EXPORTED: only broadcasts sent by this app are delivered.
            this.mContext.registerReceiver(receiver, filter, 4);
        } else {
            this.mContext.registerReceiver(receiver, filter);
        }
    }

    private void initAndRegisterReceiver() {
        this.mSpeedReceiver = new SpeedChangedReceiver();
        registerAppReceiver(this.mSpeedReceiver, new IntentFilter("live.intent.action.Speed_Changed_BROADCAST"));
        this.mTvListPushReceiver = new ChannelListReceiver();
        IntentFilter intentFilter = new IntentFilter("com.brivelia.live.ACTION.PUSH.TVLIST");
        intentFilter.addAction("com.brivelia.live.ACTION.PUSH.LOCALTEST");
        intentFilter.addAction("com.brivelia.live.ACTION.CUSTOM.TVLIST");
        registerAppReceiver(this.mTvListPushReceiver, intentFilter);
        this.mPushRecevier = new PushPlayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brivelia.live.ACTION.PUSH.PLAY");
        registerAppReceiver(this.mPushRecevier, filter);
        this.mADHideBroadCastReceiver = new HideAdReceiver();
        filter = new IntentFilter();
        filter.addAction("com.brivelia.live.reserve.HideADReceiver");
        registerAppReceiver(this.mADHideBroadCastReceiver, filter);
        this.mADShowBroadCastReceiver = new ShowAdReceiver();
        filter = new IntentFilter();
        filter.addAction("com.brivelia.live.reserve.ShowADReceiver");
        registerAppReceiver(this.mADShowBroadCastReceiver, filter);
    }

    /**
     * Null entries are skipped. Every other receiver must still be registered on mContext, since
     * Context.unregisterReceiver throws IllegalArgumentException otherwise.
     */
    private void unregisterBroadcastReceiver(BroadcastReceiver... receivers) {
        if ((receivers != null ? receivers.length : 0) > 0) {
            for (BroadcastReceiver receiver : receivers) {
                if (receiver != null) {
                    this.mContext.unregisterReceiver(receiver);
                }
            }
        }
    }

    private void unregisterReceiver() {
        unregisterBroadcastReceiver(this.mSpeedReceiver, this.mTvListPushReceiver, this.mPushRecevier, this.mADHideBroadCastReceiver, this.mADShowBroadCastReceiver);
    }

    private void playAnalytic(LiveChannel channel, long duration) {
        LiveType type = this.mType;
        if (channel == null && type != null) {
            return;
        }
        // A zero duration reports nothing.
        if (duration == 0) {
            return;
        }
        StatsReporter.reportPlayTime(this.mVstLivePlayer, channel, type, duration);
        try {
            // Milliseconds to seconds: 999 ms becomes 0, so the second report is skipped while the
            // first still ran.
            duration = duration / 1000;
            if (duration > 0) {
                Bundle args = new Bundle();
                args.putString("name", channel.name);
                args.putLong("duration", duration);
                args.putLong("endTime", ClockUtil.getInstance().getTime());
                SoManagerBridge.avcAnalytic(args);
            }
        } catch (Throwable t) {
            ThrowableExtension.printStackTrace(t);
        }
    }

    private String getFrom(LiveChannel channel) {
        String from = "频道";
        if (channel != null) {
            String str = channel.source;
            // A non-null channel must have a non-null source here.
            if (str.equals("WiFi传源")) {
                from = "WiFi传源";
            }
        }
        return from;
    }

    private void analyticClick(LiveChannel channel) {
        // Both channel and mType must be non-null.
        StatsReporter.reportClick(this.mVstLivePlayer, getFrom(channel) + "|&" + this.mType.name + "|&" + channel.name, getFrom(channel) + "|&" + this.mType.name + "|&" + channel.name, channel, this.mType, true);
    }

    private void analyticLive(String playSource) {
        // The current EPG is read twice. The second copy becomes mLastLiveEpg at the end, even
        // when this call returns early.
        mChannelCurrentEpg = peekCurrentEpg(mChannel);
        mCurrentLiveType = getLiveType();
        Epg tempCurrentLiveEpg = peekCurrentEpg(mChannel);
        if (mChannel != null) {
            MobclickAgent.onEvent(mContext, "live_xiaowei_play_count", mChannel.name);
            if (mType != null && !TextUtils.isEmpty(mType.name)) {
                MobclickAgent.onEvent(mContext, "live_xiaowei_category_play_count", mType.name);
            }
            Log.d(TAG, "播放成功");
            nextTime = 0;
            analyticClick(mChannel);
        }
        if (mChannel != null) {
            // Runs only on a new channel or a change of player flag, so refreshes of the same
            // stream do not schedule message 77 again.
            if (mChannel != mLastLiveChannel || mLastLiveChannel == null || mPlayerFlag != mLastPlayerflag) {
                String channelClickString;
                LogUtil.i(TAG, "analy6.23--channelCurrentEpg = " + mChannelCurrentEpg);
                if (mChannelCurrentEpg == null) {
                    channelClickString = mChannel.name;
                } else {
                    String name;
                    if (mPlayerFlag == 1) {
                        if (mCurrentLiveEpg != null) {
                            name = mCurrentLiveEpg.programName;
                            if (TextUtils.equals(name, mLastPlayBackProgram)) {
                                // Returning here skips every step below, including the updates of
                                // the mLast* fields, so a replay of the same program changes no
                                // saved state.
                                return;
                            }
                            LogUtil.i(TAG, "analy6.23--name = " + name);
                        }
                    } else {
                        name = mChannelCurrentEpg.programName;
                    }
                    // Schedules message 77 thirty seconds before the current program ends: if
                    // endTime is ten minutes away, the delay is 570000 ms. A program ending within
                    // 30 s gives a negative delay, which Handler delivers at once.
                    mHandler.sendEmptyMessageDelayed(77, (mChannelCurrentEpg.endTime - System.currentTimeMillis()) - 30000);
                }
            }
        }
        if (mLastLiveChannel != null) {
            // The channel or player flag changed, so the program that was playing before is
            // reported under the previous channel and type.
            if (!(mLastLiveChannel == null || (mChannel == mLastLiveChannel && mPlayerFlag == mLastPlayerflag))) {
                if (mPlayerFlag == 1) {
                    if (mLastPlayBackEpg != null) {
                        LogUtil.i(TAG, "analy6.23--mCurrentLiveEpg = " + mCurrentLiveEpg);
                        analyProgramPlay(mLastPlayBackEpg, mLastLiveType, mLastLiveChannel);
                    }
                } else {
                    analyProgramPlay(mLastLiveEpg, mLastLiveType, mLastLiveChannel);
                }
            }
        }
        // Remembers the playback program so a later replay of the same name returns early above.
        if (!(mPlayerFlag != 1 || mCurrentLiveEpg == null || mCurrentLiveEpg == null)) {
            mLastPlayBackEpg = mCurrentLiveEpg;
            this.mLastPlayBackProgram = mCurrentLiveEpg.programName;
            LogUtil.i(TAG, "analy6.23--lastFlagPlayBackProgram = " + this.mLastPlayBackProgram);
        }
        // A new channel, or any start in player flag 1, restarts the play-time clock, zeroes the
        // paused time and saves the last channel at once.
        if (mLastLiveChannel == null || mChannel != mLastLiveChannel || mPlayerFlag == 1) {
            this.mStartTime = System.currentTimeMillis();
            LogUtil.i(TAG, "analy6.23--channelClickJsonObject --- mStartTime --- = " + this.mStartTime);
            this.mPauseTime = 0;
            postSaveLastPlayChannel(0);
        }
        if (mLastLiveChannel != null) {
            AlwayAnalytic.sendLastLiveData(ComponentContext.getContext(), mLastLiveChannel.vid, mLastLiveChannel.name, this.mStartTime / 1000);
        }
        // The mLast* fields are written last because every comparison above must see the previous
        // channel, program, type and player flag.
        mLastLiveChannel = mChannel;
        mLastLiveEpg = tempCurrentLiveEpg;
        mLastLiveType = getLiveType();
        this.mLastPlayerflag = mPlayerFlag;
    }

    private void postSaveLastPlayChannel(int delay) {
        // Removing first keeps at most one save pending, and the delay restarts from this call.
        HttpExecutor.removeTask(mSavePlayRunnable);
        HttpExecutor.postTask(mSavePlayRunnable, delay);
    }

    private void savePlayTime(String channelName, String category, long playTime) {
        try {
            JSONObject object = new JSONObject();
            object.put("name", channelName);
            object.put("category", category);
            object.put("playTime", playTime);
            object.put("timeStamp", ServerTime.getTime(mContext));
            // Overwrites the one stored record, so only the latest play time is kept.
            PrefUtil.put("last_play_time_record", object.toString());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void checkLastPlayTimeRecord() {
        try {
            String record = PrefUtil.get("last_play_time_record");
            if (!TextUtils.isEmpty(record)) {
                // Malformed JSON or a missing key is caught and logged, and the record stays
                // stored.
                JSONObject object = new JSONObject(record);
                analyticPlayTime(object.getString("name"), object.getString("category"), object.getLong("playTime"), object.getLong("timeStamp"));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void analyProgramPlay(Epg epg, LiveType type, LiveChannel channel) {
        StringBuilder str1 = new StringBuilder();
        StringBuilder str2 = new StringBuilder();
        StringBuilder str3 = new StringBuilder();
        StringBuilder str5 = new StringBuilder();
        StringBuilder str6 = new StringBuilder();
        StringBuilder str7 = new StringBuilder();
        StringBuilder str8 = new StringBuilder();
        long totalTime = 0;
        // Time since mStartTime minus paused time, in milliseconds.
        long playTag = (System.currentTimeMillis() - this.mStartTime) - this.mPauseTime;
        long allTime = 0;
        if (epg == null) {
            str1.append(channel.name);
            str2.append(channel.name);
            str3.append(channel.name);
        } else {
            str1.append(epg.programName);
            str2.append(epg.programName);
            str3.append(epg.programName);
            totalTime = epg.endTime - epg.startTime;
        }
        if (type != null) {
            str5.append(type.name);
            str6.append(type.id);
        }
        if (totalTime > 0) {
            // Percentage of the program watched, rounded: 15 minutes played of a 60-minute program
            // gives 25. The value is left empty when the program has no positive length.
            allTime = Math.round((float) (playTag * 100) / totalTime);
            str7.append(allTime);
        }
        // Requires urls to be non-null and urlIndex to be inside it, or this throws.
        String url = channel.urls[channel.urlIndex];
        if (url.contains("banFragment")) {
            // Keeps only the part before the query string.
            String[] p2p = url.split("\\?");
            if (p2p.length > 0) {
                str8.append(p2p[0]);
            }
        }
    }

    private void analyticPlayTime(String channelName, String category, long playTime, long timeStamp) {
        new HashMap<>();
        // The record is cleared only when every field is present and positive. Otherwise it stays
        // for the next check.
        if (!TextUtils.isEmpty(channelName) && !TextUtils.isEmpty(category) && playTime > 0 && timeStamp > 0) {
            PrefUtil.put("last_play_time_record", "");
        }
    }

    public void exitAnalyProgramPlay() {
        if (mChannel != null) {
            analyProgramPlay(mCurrentLiveEpg, mType, mChannel);
        }
    }
}
