package com.brivelia.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.nagasoft.player.OnVJMSErrorListener;
import com.nagasoft.player.UrlChanged;
import com.nagasoft.player.VJPlayer;
import com.tvblack.tv.ad.iface.Ad;
import com.tvblack.tv.ad.iface.AdCloseListener;
import com.tvblack.tv.ad.iface.AdListener;
import com.tvblack.tv.utils.Builder;
import com.umeng.analytics.MobclickAgent;
import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.dev.common.http.HttpExecutor;
import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.dev.common.widget.LoadingPop;
import com.brivelia.dev.common.widget.NoticePop;
import com.brivelia.live.ads.AdIds;
import com.brivelia.live.controller.EpgController;
import com.brivelia.live.controller.EpgView;
import com.brivelia.live.controller.LiveController;
import com.brivelia.live.controller.PopupManager;
import com.brivelia.live.controller.TimeShiftController;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.live.db.LiveType;
import com.brivelia.live.huibo.controller.HuiboController;
import com.brivelia.live.popupad.PopupAdManager;
import com.brivelia.player.Media.VideoPlayer;
import com.brivelia.player.overlay.DynamicAdsManager;
import com.brivelia.player.overlay.LayoutSlot;
import com.brivelia.player.menu.QQController;
import com.brivelia.player.menu.SettingController;
import com.brivelia.player.parse.SoManagerBridge;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class LiveControllerManager extends LiveController implements  LoadingPop.ILoadingControl, NoticePop.INoticeControl, EpgView.EpgListener, TimeShiftController.TimeShiftCallback,EpgController.EpgCallback, VideoPlayer.OnCompletionListener, VideoPlayer.OnErrorListener, VideoPlayer.OnInfoListener,VideoPlayer.OnPreparedListener{
    private static final String TAG;
    private Context mContext = null;
    private EpgView mMainController = null;
    private LiveType mType = LiveControllerManager.ALL_TYPE;
    public static final LiveType FAV_TYPE;
    public static final LiveType CUSTOM_TYPE;
    private int mWheelEpgKeyCode = -1;
    private VJPlayer mVJPlayer = null;
    public HuiboController mHuibo = null;
    private int mSpeed = 0;
    private String mPushUrl = null;
    private boolean isInitPlayer = false;
    private int mShowLiveEpgTipsCount = 0;
    private boolean hasGetPcCustom = false;
    public boolean mIsFromShopActivity = false;
    public boolean mIsLeaveShopChannel = true;

    private boolean isShowAds = false;
    private DynamicAdsManager mDynamicAdsManager;
    private QQController mQQController;
    private SettingController mSettingController;
    private LayoutSlot mDynamicAdsInfo;

    public void leaveWatchShopChannel() {
        // The flag only goes from false to true, and only when not opened from the shop screen.
        if (!mIsFromShopActivity && !mIsLeaveShopChannel) {
            mIsLeaveShopChannel = true;
        }
    }

    public String getEntry() {
        String type = "";
        String name = "";
        if (mType != null && mChannel != null) {
            type = mType.name;
            name = mChannel.name;
            if ("网络".equals(mChannel.source)) {
                type = "用户自定义";
                name = "自定义频道";
            }
            if (FAV_TYPE.equals(mType)) {
                type = "我的收藏";
            }
            // The entry has the form from|&type|&name. The favourites check runs after the
            // network-source check, so a favourite network channel reports type 我的收藏 with name
            // 自定义频道.
            return getFrom(mChannel) + "|&" + type + "|&" + name;
        }else {
            // With no type or no channel, the entry is empty.
            return "";
        }
    }

    public String getFullEntry(String entry_item) {
        String entry =  getEntry();
        // With an empty entry, entry_item is returned unchanged, without a separator.
        if (!TextUtils.isEmpty(entry)){
            entry_item = entry + "|&" + entry_item;
        }
        return entry_item;
    }

    class ChannelListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("jordan", "action = " + intent.getAction());
            if ("com.brivelia.live.ACTION.PUSH.TVLIST".equals(intent.getAction())) {
                // The result decides whether a tap on the channel list loads the pushed types or
                // the root types.
                hasGetPcCustom = initPcCustom();
            }else if ("com.brivelia.live.ACTION.PUSH.LOCALTEST".equals(intent.getAction())){
                initLocalTest();
            } else if ("com.brivelia.live.ACTION.CUSTOM.TVLIST".equals(intent.getAction())) {
                boolean goFirst = intent.getBooleanExtra("goFirst", false);
                // The custom list is reloaded before deciding whether to jump to its first
                // channel.
                initCustomChannel();
                if (goFirst || !isShareChannel(mChannel)) {//要求回到首位或当前不是分享的频道时，播放自定义的第一个频道
                    setChannelToFirst(CUSTOM_TYPE);
                    changeChannel(mChannel);
                }
            }
        }
    }
    @Override
    public void showSetting(String message) {
        // Nothing is shown when the settings controller has not been set.
        if (mSettingController!=null){
            mSettingController.setType(message);
            show("settingController",-1);
        }
    }

    @Override
    public void contact(String message) {
        if (mQQController != null){
            // resetLastId() runs only when the QQ controller exists, just before it is shown.
            resetLastId();
            show("QQController",-1);
        }
    }

    @Override
    public void channelManager(String message) {
        resetLastId();
        onEditLiveCustom();
    }

    @Override
    public void feedBack(String message) {
        LogUtil.e(TAG,"feedBack" + message);
    }

    class PushPlayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.brivelia.live.ACTION.PUSH.PLAY".equals(intent.getAction())) {
                // The pushed URL is stored first, then the current channel is replayed.
                mPushUrl = intent.getStringExtra("url");
                changeChannel(mChannel);
            }
        }
    }
    class SpeedChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("live.intent.action.Speed_Changed_BROADCAST".equals(intent.getAction())) {
                // A missing extra resets the speed to 0.
                mSpeed = intent.getIntExtra("SPEED", 0);
            }
        }
    }
    class TimeShiftUrlTask implements Runnable{
        private  String url = null;
        private int timeOffset = 0;
        public TimeShiftUrlTask(String url,int time) {
            this.url = url;
            this.timeOffset = time;
        }

        @Override
        public void run() {
            // The shift point is server time minus the offset. For example, server time 1000000
            // with offset 300 asks for 999700. The result goes back as message 25.
            String finalUrl = SoManagerUtil.getTimerShiftUrl(url,ServerTime.getServerTime(mContext) - timeOffset);
            LogUtil.i(TAG,"ts-->finalUrl = " + finalUrl);
            mHandler.sendMessage(mHandler.obtainMessage(25, finalUrl));
        }
    }

    private static long lastParseTime = 0;
    private class ParseUrlTask implements Runnable {
        private long parseTime = 0;
        private  LiveChannel channel = null;
        private String url = null;
        public ParseUrlTask(LiveChannel channel,String url){
            lastParseTime = System.currentTimeMillis();
            this.channel = channel;
            this.url = url;
        }

        public String parseUrl(String url){
            String vid = "";
            if (channel!=null) {
                vid = channel.vid;
            }
            LogUtil.i(TAG,"parse-->url = " +url + ",vid= " + vid);
            return SoManagerBridge.getLiveUrl(vid,url);
        }
        @Override
        public void run() {
            // The stamp is read when the task starts running, so any ParseUrlTask constructed
            // while parsing is in progress makes this result stale.
            parseTime = lastParseTime;
            // Any running vjms stream is stopped before parsing, even if this result later turns
            // out to be stale.
            stopVJP2P();
            String url = parseUrl(this.url);
            if (TextUtils.isEmpty(url) || !url.contains("://") || url.contains("http://127.0.0.1:9187")) {
                LogUtil.i(TAG, "finalUrl before = " + url);
                url = "NULL";
            }
            LogUtil.i(TAG, "finalUrl = " + url + " time = " + parseTime+" lastParseTime = " + lastParseTime);
            // The parsed URL is used only if the user is still on the same channel and no newer
            // parse task was created meanwhile; otherwise it is dropped without playing.
            if (liveChanelEquals(channel, mChannel) &&  parseTime == lastParseTime) {
                if (url.startsWith("vjms://")) {
                    // A vjms URL without a "|" segment gets "|001" appended before it is played.
                    if (!url.contains("|")) {
                        url = url + "|001";
                    }
                    // One VJPlayer is created lazily and then reused. Its error listener stops P2P
                    // and reports through onError(null, 0, 0).
                    if (mVJPlayer == null) {
                        mVJPlayer = new VJPlayer(mVJCallback);
                        mVJPlayer.setOnVJMSErrorListener(new OnVJMSErrorListener(){
                            public void onVJMSError(int p1) {
                                stopVJP2P();
                                onError(null,0,0);
                            }
                        });
                    }
                    // If play() refuses the URL, P2P is stopped and nothing is posted to the
                    // handler.
                    if (!mVJPlayer.play(url)) {
                        stopVJP2P();
                        LogUtil.i(TAG,"vjms源播放失败");
                    }
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(21, url)); //直接播放
                }
            }
        }
    }

    private UrlChanged mVJCallback = new UrlChanged(){
        public void onUrlChanged(String value) {
            // URL changes from the VJ player are passed to the handler as message 26 rather than
            // handled on the caller's thread.
            mHandler.sendMessage(mHandler.obtainMessage(26, value));
        }
    };

    private  boolean isLoadAdFinish = false;//是否加载了广告信息

    /** 广告业务处理 */
    private boolean hasCloseAd = false;//是否已经关闭广告
    private boolean hasShowXfAd = false;//是否已经开启广告
    private Builder mAdBuilder;
    private long playTime=0;
    private Ad mPlayAd;
    private Ad mProgramAd;
    private Timer mAdTimer;
    /**
     * The pop delay is read once, when the instance is built.
     */
    private long mShowAdTime = SoManagerBridge.getTvblackPopDelay();
    public void setAdBuilder(Builder adBuilder) {
        mAdBuilder = adBuilder;
    }

    public void initAd(){
        if(mAdBuilder!=null){
            Log.d(TAG, "tvblack pop initAd");
            //初始化互动广告
            PopupAdManager.getInstance(mContext).dismissPopup();
            if (mHandler!=null){
                mHandler.removeMessages(75);
                mHandler.removeMessages(76);
            }
            try{
                mPlayAd = mAdBuilder.adId(AdIds.INTERACTION_AD_ID) .listen(new AdListener() {
                    @Override
                    public void success(String s) {
                        Log.d(TAG, "tvblack pop success");
                        // Success and failure both mark the ad as shown. Failure and every close
                        // callback also mark it closed.
                        hasShowXfAd = true;
                    }

                    @Override
                    public void failure() {
                        Log.d(TAG, "tvblack pop failure");
                        hasShowXfAd = true;
                        hasCloseAd = true;
                    }

                    @Override
                    public void click(String s) {
                        Log.d(TAG, "tvblack pop click");
                    }

                    @Override
                    public void jump() {
                        Log.d(TAG, "tvblack pop jump");
                    }

                    @Override
                    public void prepare(boolean b) {
                        Log.d(TAG, "tvblack pop prepare");
                    }
                }).closeListen(new AdCloseListener() {
                    @Override
                    public void close() {
                        Log.d(TAG, "tvblack pop close");
                        hasCloseAd = true;
                        hasShowXfAd = true;
                    }

                    @Override
                    public void failure() {
                        Log.d(TAG, "tvblack pop close failure");
                        hasShowXfAd = true;
                        hasCloseAd = true;
                    }

                    @Override
                    public void success(String s) {
                        Log.d(TAG, "tvblack pop close success");
                        hasCloseAd = true;
                        hasShowXfAd = true;
                    }

                    @Override
                    public void click(String s) {
                        Log.d(TAG, "tvblack pop close click");
                    }

                    @Override
                    public void jump() {
                        Log.d(TAG, "tvblack pop close jump");
                    }

                    @Override
                    public void prepare(boolean b) {
                        Log.d(TAG, "tvblack pop close prepare");
                    }
                })
                        .build(Builder.Type.INTERACTION);
                mPlayAd.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    //初始化节目信息广告
    private void initProgramAd(){
        if(mAdBuilder!=null){
            PopupManager.getInstance().initSecondProgramPop(mContext, mPlayer, "",mHandler);
            // The flag is reset before building, and only prepare(true) sets it back.
            isLoadAdFinish = false;
            mProgramAd = mAdBuilder.adId(AdIds.CONTENT_AD_ID)
                    .viewGroup(PopupManager.getInstance().getAdContainer())
                    .listen(new AdListener() {
                        @Override
                        public void success(String m) {
                            Log.d(TAG, "tvblack content success");
                        }

                        @Override
                        public void failure() {
                            Log.d(TAG, "tvblack content failure");
                        }

                        @Override
                        public void click(String m) {
                            Log.d(TAG, "tvblack content click");
                        }

                        @Override
                        public void jump() {
                            Log.d(TAG, "tvblack content jump");
                        }

                        @Override
                        public void prepare(boolean b) {
                            if (b){
                                isLoadAdFinish = true;
                            }
                            LogUtil.e("--------->ad prepare="+b);
                            Log.d(TAG, "tvblack content prepare");
                        }
                    })
                    .width(260)
                    .heigth(100)
                    .build(Builder.Type.CONTENT);
        }
    }

    private void startToPrepareAd() {
        // The timer is created only once per instance.
        if(mAdTimer ==null) {
            mAdTimer = new Timer();
            // The first tick runs at once and then every second, with playTime growing by 1000
            // each time. With mShowAdTime = 5000, the fifth tick (about 4 s in) reaches it and
            // posts initAd.
            mAdTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    playTime += 1000;//每秒计数
                    if (playTime >= mShowAdTime) {
                        HttpExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                initAd();
                                // This cancel() belongs to the enclosing TimerTask, not the Timer.
                                // mAdTimer stays non-null, so a later startToPrepareAd() call does
                                // not schedule a second task.
                                cancel();
                            }
                        });
                    }
                }
            }, 0, 1000);
        }
    }
    private void getRecommendList(){
    }

    private void initLocalCustomer(File f){

    }

    // 确认键：DPAD_CENTER、SPACE、ENTER、NUMPAD_ENTER
    private static final boolean isConfirmKey(int keyCode) {
        return keyCode == 23 || keyCode == 62 || keyCode == 66 || keyCode == 160;
    }

    // 数字键：KEYCODE_0 到 KEYCODE_9
    private boolean isNumKey(int keyCode) {
        return keyCode == 7 || keyCode == 8 || keyCode == 9 || keyCode == 10 || keyCode == 11
                || keyCode == 12 || keyCode == 13 || keyCode == 14 || keyCode == 15 || keyCode == 16;
    }

    class HideAdReceiver extends  BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.brivelia.live.reserve.HideADReceiver".equals(intent.getAction())){
                // Ads are marked hidden even when there is no manager or slot to hide.
                isShowAds = false;
                if (mDynamicAdsManager!=null && mDynamicAdsInfo!=null) {
                    mDynamicAdsManager.setAdsVisible(mDynamicAdsInfo,false);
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

   @Override
    public int getShiftDuration() {
        // Ten hours in milliseconds: 1000 * 60 * 60 * 10 = 36,000,000.
        int duration = 1000 * 60 * 60 * 10;
        return  duration;
    }


    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Taps and flings are ignored until the player is initialised, but are still reported
            // as consumed.
            if (isInitPlayer){
                float downY = e.getY();
                float downX = e.getX();
                final int height = mAnchorView.getHeight();
                final int width = mAnchorView.getWidth();
                System.out.println("-------------------->"+height+"------------>"+width);
                // The screen is split into thirds by integer division. At height 1080, the top
                // band ends at 360 and the bottom band starts at 720.
                if (downY < height / 3) {// 只判断上下屏处理回退功能
                    // The top third opens seeking only in mode 1 with a Huibo controller.
                    if (mHuibo != null && mPlayerFlag == 1) {
                        show("seekController");
                    }
                } else if (downY > height * 2 / 3) {
                    // The bottom third opens time shift only outside mode 1, when time shift is
                    // supported and the channel is not live_singleskyworth.
                    if (mPlayerFlag != 1 && com.brivelia.AppConfig.SUPPORT_TIME_SHIFT && !"live_singleskyworth".equals(mUmengChannel)) {
                        show("timeShiftController");
                    }
                } else {
                    // In the middle band, the right third opens the menu and the rest opens the
                    // channel list.
                    if (downX > width*2/3) {
                        MobclickAgent.onEvent(mContext, "30param_live_count","直播设置菜单");
                        show("MenuController");
                    } else {
                        MobclickAgent.onEvent(mContext, "30param_live_count","直播频道列表");
                        // The list hides itself after 10 s.
                        mMainController.setAutoHideTime(10*1000);
                        removeAndSendMessages(60);
                        // The EPG tip (message 71) is queued only while fewer than two have been
                        // shown. The counter is not raised here.
                        if(mShowLiveEpgTipsCount < 2){
                            mHandler.sendEmptyMessageDelayed(71,1000);
                        }
                        if (hasGetPcCustom) {
                            mMainController.loadPushTypes();
                        } else {
                            mMainController.loadRootTypes();
                        }
                        show("liveMainController",-1);//列表、推送
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            if (isInitPlayer){
                final float px1 = e1.getX();
                final float py1 = e1.getY();
                final float px2 = e2.getX();
                final float py2 = e2.getY();
                // Fling thresholds are scaled to the screen: 100 for horizontal and 70 for
                // vertical, before fitting.
                final int interval = ScreenParameter.getFitSize(mContext,100);
                final int interval2 = ScreenParameter.getFitSize(mContext,70);

                // Horizontal movement is checked first, so a diagonal fling past the horizontal
                // threshold never changes channel. Both directions open the same controller, but
                // only the leftward one is logged.
                if (px2 - px1 > interval) {//进度控制与时移
                    if (mPlayerFlag == 1) {
                        show("seekController");
                    } else if (com.brivelia.AppConfig.SUPPORT_TIME_SHIFT && !"live_singleskyworth".equals(mUmengChannel)) {
                        show("timeShiftController",-1);
                    }
                } else if (px1 - px2 > interval) {
                    if (mPlayerFlag == 1) {
                        show("seekController");
                    } else if (com.brivelia.AppConfig.SUPPORT_TIME_SHIFT && !"live_singleskyworth".equals(mUmengChannel)) {
                        show("timeShiftController",-1);
                        MobclickAgent.onEvent(mContext, "30param_live_count","直播时移");
                    }
                } else if (py2 - py1 > interval2) {//上下键换台功能
                    if (mPlayerFlag != 1) {
                        MobclickAgent.onEvent(mContext, "30param_live_count","上下键换台");
                        mWheelEpgKeyCode = KeyEvent.KEYCODE_DPAD_UP;
                        show("wheelEpgController",2500);
                    }
                } else if (py1 - py2 > interval2 && mPlayerFlag != 1) {
                    MobclickAgent.onEvent(mContext, "30param_live_count","上下键换台");
                    mWheelEpgKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                    show("wheelEpgController",2500);
                }
            }
            return true;
    }

}
}
