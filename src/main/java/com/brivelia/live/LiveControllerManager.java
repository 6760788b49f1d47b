package com.brivelia.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.GestureDetector;
import android.widget.ImageView;
import com.nagasoft.player.VJPlayer;
import com.tvblack.tv.ad.iface.Ad;
import com.tvblack.tv.utils.Builder;
import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.widget.LoadingPop;
import com.brivelia.dev.common.widget.NoticePop;
import com.brivelia.live.epg.RecommendEpg;
import com.brivelia.live.controller.EpgController;
import com.brivelia.live.controller.EpgView;
import com.brivelia.live.controller.LiveController;
import com.brivelia.live.controller.PopupManager;
import com.brivelia.live.controller.TimeShiftController;
import com.brivelia.live.db.Epg;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.live.db.LiveType;
import com.brivelia.live.db.MainLiveDBHelper;
import com.brivelia.live.channel.ChannelStore;
import com.brivelia.live.huibo.core.HuiboController;
import com.brivelia.live.pop.EditChannelPop;
import com.brivelia.live.pop.EditCustomPop;
import com.brivelia.player.Media.VideoPlayer;
import com.brivelia.player.overlay.AdsManager;
import com.brivelia.player.ads.DynamicAdsInfo;
import com.brivelia.player.overlay.DynamicAdsManager;
import com.brivelia.player.menu.MenuController;
import com.brivelia.player.menu.QQController;
import com.brivelia.player.menu.SeekController;
import com.brivelia.player.menu.SettingController;
import com.brivelia.player.notice.NoticeManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.Timer;

public class LiveControllerManager extends LiveController implements LoadingPop.ILoadingControl,
        NoticePop.INoticeControl, EpgView.EpgListener, TimeShiftController.TimeShiftCallback,
        EpgController.EpgCallback, VideoPlayer.OnCompletionListener, VideoPlayer.OnErrorListener,
        VideoPlayer.OnInfoListener, VideoPlayer.OnPreparedListener {
    private static final String TAG;

    /**
     * 直播初始化
     */
    private static final int INIT_LIVE = 0x00;
    /**
     * 初始化结果
     */
    private static final int INIT_RESULT = 0x01;
    /**
     * 显示控制器计时
     */
    private static final int SHOW_TIME = 0x3c;
    /**
     * 隐藏控制器计时
     */
    private static final int HIDE_TIME = 0x3d;
    /**
     * 显示时移相关计时
     */
    private static final int SHOW_TS_TIP = 0x3e;
    /**
     * 隐藏时移相关计时
     */
    private static final int HIDE_TS_TIP = 0x3f;
    /**
     * 显示数字键
     */
    private static final int SHOW_NUMKEY = 0x0c;
    /**
     * 隐藏数字键
     */
    private static final int HIDE_NUMKEY = 0x0d;
    /**
     * 操作数字键，计时
     */
    private static final int HANDLE_KEY_NUM = 0x0e;
    /**
     * 显示正在缓冲中
     */
    private static final int SHOW_LOADING = 0x0f;
    /**
     * 隐藏正在缓冲中
     */
    public static final int HIDE_LOADING = 0x10;
    /**
     * 自动换源，计时
     */
    private static final int AUTO_CHANGE_SOURCE = 0x33;

    /**
     * 解析直播，播放链接
     */
    private static final int PARSE_LIVE_URL = 20;
    private static final int PLAY_LIVE_URL = 21;
    /**
     * 解析回放，播放链接
     */
    private static final int PARSE_PLAYBACK_URL = 22;
    public static final int PLAY_PLAYBACK_URL = 23;
    /**
     * 解析时移，播放链接
     */
    private static final int PARSE_TS_URL = 24;
    private static final int PLAY_TS_URL = 25;


    /**
     * 最优链接
     */
    public static final int FINAL_PLAY_URL = 26;

    /**
     * 显示EPG
     */
    private static final int SHOW_EPG_WINDOW = 0x1e;
    /**
     * 隐藏EPG
     */
    private static final int HIDE_EPG_WINDOW = 0x1f;
    /**
     * 显示推荐
     */
    private static final int SHOW_RECOMMEND = 42;
    /**
     * 隐藏推荐
     */
    private static final int HIDE_RECOMMEND = 43;
    /**
     * 获取推荐
     */
    private static final int GET_RECOMMEND = 50;
    /**
     * 获取当前、未来EPG
     */
    private static final int CURRENT_EPG = 0x00;
    private static final int FUTURE_EPG = 0x01;
    public static final int UPDATE_EPG_HHHH = 0x20;
    /**
     * 需要获取未来节目列表
     */
    private static final int NEED_FUTURE_EPG = 0x21;
    private static final int NOTIFY_EPG = 0x48;
    private static final int NEXT_EPG_SPEC_TIME = 60000;

    private static boolean ENABLE_AUTO_TEST_SOURCE = false;

    /**
     * 显示直播提示信息
     */
    private static final int SHOW_LIVE_TIPS = 0x46;
    /**
     * 显示直播EPG提示信息
     */
    private static final int SHOW_LIVE_EPG_TIPS = 0x47;

    /**
     * 分析EPG
     */
    private static final int ANALY_PROGRAM_MSG = 0x4D;

    private static final int MSG_PAUSE_TIME = 0x49;
    private static final int SHOW_POPUPAD = 75;
    private static final int SHOW_REPEAT_POPUPAD = 76;
    private static final int SAVE_LAST_LIVE_QUALITY = 78;
    private static final int MSG_SHOW_GUIDE = 79;
    private static final int MSG_HIDE_GUIDE = 80;
    private static final int MSG_SHOW_PLAY_AD = 81;
    private static final int MSG_HIDE_PLAY_AD = 82;
    private static final int MSG_PLAY_ANALYTIC = 83;
    /**
     * 最大自动换源时间
     */
    private static final int MAX_AUTO_CHANGE_SOURCE_TIME = 38 * 1000;
    private static final int MIN_AUTO_CHANGE_SOURCE_TIME = 8 * 1000;
    private static final int AUTO_CHANGE_SOURCE_TIME_STEP = 5 * 1000;
    private static final int BUFFER_AUTO_CHANGE_SOURCE_TIME = 10000;

    public static final int SHOW_CHANNEL_TIME = 1600;
    /**
     * 最大时移是10小时
     **/
    private static final int MAX_SHIFT_POSITION = 10 * 60 * 60 * 1000;
    /**
     * 最大显示换台提示次数
     */
    private static final int MAX_SHOW_TIP_TIME = 2;
    private int mPlaySuccessCount = 0;
    private int mChangeCount = 0;
    private boolean hasGetPcCustom = false;

    private Timer mOldTimer;
    private static final int CHANGE_SOURCE_DELAY = 50;
    private static final int CHANGE_CHANNEL_DELAY = 50;
    public static final String PUSH_TVLIST_ACTION = "com.brivelia.live.ACTION.PUSH.TVLIST";
    public static final String CUSTOM_TVLIST_ACTION = "com.brivelia.live.ACTION.CUSTOM.TVLIST";
    public static final String SHOW_AD_ACTION = "com.brivelia.live.reserve.ShowADReceiver";
    public static final String HIDE_AD_ACTION = "com.brivelia.live.reserve.HideADReceiver";
    private static final String PAGE_NAME = "LIVE_PLAYER";
    private static final SimpleDateFormat DAY_FORMAT;
    private static String ERROR_URL;

    private Context mContext = null;
    private EpgView mMainController = null;
    private TimeShiftController mTsController = null;
    private SeekController mSeekController = null;
    private EpgController mWheelEpgController = null;
    private int mWheelEpgKeyCode = -1;
    /**
     * 全部频道
     */
    private ArrayList<LiveChannel> mAllChannels = new ArrayList<LiveChannel>();
    /**
     * 隐藏频道
     */
    private ArrayList<LiveChannel> mHideChannels = new ArrayList<LiveChannel>();
    /**
     * 频道类别
     */
    private ArrayList<LiveType> mAllTypes = new ArrayList<LiveType>();
    private ArrayList<String> mHotChannelVid = new ArrayList<String>();
    private String mAreaName = null;
    private MainLiveDBHelper mLiveDBHelper = null;
    private String mKeyNumString = "";
    private boolean mIsPreparedShowAd = false;
    /**
     * 上次播放器类型
     */
    private int mLastPlayerflag;
    private MenuController mMenuController;
    /**
     * 画质，全局
     */
    public static final String LAST_LIVE_QUALITY = "last_live_quality";
    /**
     * 上次播放频道类型
     */
    public static final String LAST_CHANNEL_TYPE_ID = "last_channel_type_id";
    /**
     * 播放器
     */
    private VJPlayer mVJPlayer = null;
    /**
     * 慧博
     */
    public HuiboController mHuibo = null;

    private int mSpeed = 0;

    private EditChannelPop mEditChannelPop = null;
    private EditCustomPop mEditCustomPop = null;

    private QQController mQQController;
    private SettingController mSettingController;
    private NoticeManager mNoticeManager;

    private boolean isReverseUpDown = false;
    private boolean isReverseLeftRight = false;
    private long mReserveChangeTime = 0;
    private long mStartTime;
    private long mStartBuffTime;
    private int mBuffchangeCount;
    private long mPauseTime;
    private int mBuffTime;

    private AdsManager mAdsManager;
    private DynamicAdsInfo mDynamicAdsInfo;
    private DynamicAdsManager mDynamicAdsManager;
    private Builder mAdBuilder;

    private String mEpgLocalPath = null;
    private GestureDetector mGestureDetector = null;
    private boolean isShowChannelNo = false;

    /**
     * 推送链接
     **/
    private String mPushUrl = null;
    /**
     * 恢复播放链接
     **/
    private String mResumeUrl = null;

    /**
     * 时移位置
     **/
    private int mShiftPosition = 0;
    private boolean mLiveMainShowing = false;
    private Timer mAdTimer;
    private boolean isBuffering = false;

    private String mAdsData;
    private String mFinalUrl;

    private ArrayList<RecommendEpg> mRecommends = new ArrayList<RecommendEpg>();

    /**
     * 无效直播源
     **/
    private ArrayList<Integer> mInvalidLiveSources = new ArrayList<Integer>();
    private ArrayList<Integer> mInvalidTsSources = new ArrayList<Integer>();

    private boolean isInitPlayer = false;
    private String mHuiKanEpgName = null;

    private String mOriginPlayUrl = null;
    private long mPlayTime = 0L;
    private boolean isInitData = false;
    private boolean isInitSuccess = false;
    private long mControllerShowTime;
    private int mSecond;
    private static Handler mTaskHandler;
    private TimeZone mChinaZone = TimeZone.getTimeZone("Asia/Shanghai");
    private ImageView mWelcomeView;
    private int mErrorCode;
    private String mLastPlayBackProgram;
    private ChannelStore mDTVHelper;
    private int mSeekPosition = 0;
    private long mChannelPlayTime = 0;
    private boolean isShowTips = false;
    private boolean isShowEpgTips = false;
    private int mShowLiveTipsCount = 0;
    private int mShowLiveEpgTipsCount = 0;
    private static long lastParseTime;
    private int mAutoChangeSourceTime = 8 * 1000;
    private SpeedChangedReceiver mSpeedReceiver;
    private PushPlayReceiver mPushRecevier;
    private ChannelListReceiver mTvListPushReceiver;
    private HideAdReceiver mADHideBroadCastReceiver;
    private ShowAdReceiver mADShowBroadCastReceiver;

    private Ad mPlayAd;
    private Ad mProgramAd;

    public boolean mIsFromShopActivity = false;
    public boolean mIsLeaveShopChannel = true;
    public boolean mIsWatchExitShopChannel = false;
    private boolean mIsShowPopupAd = true;
    private boolean mIsRepeatShow = true;
    private long changeTime = 0L;
    private LiveChannel mLastLiveChannel = null;
    private Epg mLastLiveEpg = null;
    private Epg mChannelCurrentEpg = null;
    private LiveType mLastLiveType = null;
    private LiveType mCurrentLiveType = null;
    private Epg mLastPlayBackEpg = null;
    private boolean hasShowTip = false;
    private boolean isShowAds = false;
    private LiveChannel mWatchShopLiveChannel = null;
    private long mStartWatchTime = 0L;
    private int audioIndex = 0;
    private boolean mIsFristShowOkNotice = true;
    private boolean mIsFromThird = false;
    private String mArea = null;
    private long nextTime = 0L;


    /***********************************************************
     * 频道相关
     ***********************************************************/
    /**
     * 当前频道所在的类别
     */
    private LiveType mType = ALL_TYPE;
    /**
     * 收藏频道
     */
    public static final int TYPE_FAV_ID = -101;
    public static final LiveType FAV_TYPE;
    /**
     * 用户自定义频道
     */
    public static final int TYPE_CUSTOM_ID = -100;
    public static final LiveType CUSTOM_TYPE;
    /**
     * 推荐频道
     */
    public static final int TYPE_HOT_ID = -102;
    public static final LiveType HOT_TYPE;
    /**
     * 本地频道
     */
    public static final int TYPE_CITY_ID = -103;
    public static final LiveType CITY_TYPE;
    /**
     * 全部频道
     */
    public static final int TYPE_ALL_ID = -104;
    public static final LiveType ALL_TYPE;
    /**
     * 数字频道
     */
    public static final int TYPE_DTV_ID = -105;
    public static final LiveType DTV_TYPE;
    /**
     * 搜索的局域网频道
     */
    public static final int TYPE_LOCAL_ID = -200;
    public static final LiveType LOCAL_TYPE;

    public static final String PUSH_LOCALTEST_ACTION = "com.brivelia.live.ACTION.PUSH.LOCALTEST";
    private static final String TYPE_ROOT_FROM = "type_root_from";
    private boolean mIsBuff = false;
    private Bundle mBundle;
    /***********************************************************
     * EPG相关
     ***********************************************************/
    private ArrayMap<Epg, HuiboController> mHuiboMap = new ArrayMap<>();
    /**
     * 实时EPG
     */
    private Epg mCurrentLiveEpg;


    /**
     * 按偏移时间解析时移链接，交给主线程播放
     */
    class TimeShiftUrlTask implements Runnable {

        private String url = null;
        private int timeOffset;

        public TimeShiftUrlTask(String url, int timeOffset) {
            this.url = url;
            this.timeOffset = timeOffset;
        }

        @Override
        public void run() {
            String finalUrl = SoManagerUtil.getTimerShiftUrl(this.url, ServerTime.getTime(mContext) - this.timeOffset);

            LogUtil.i(TAG, "ts-->finalUrl = " + finalUrl);

            mHandler.sendMessage(mHandler.obtainMessage(PLAY_TS_URL, finalUrl));
        }

    }

    class PushPlayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.brivelia.live.ACTION.PUSH.PLAY".equals(action)) {
                mPushUrl = intent.getStringExtra("url");
                changeChannel(mChannel);
            }
        }
    }

    private Handler mRecommendHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_RECOMMEND:
                    RecommendEpg epg = (RecommendEpg) msg.obj;
                    mRecommends.remove(epg);
                    if (mRecommends.size() != 0) {
                        RecommendEpg next = null;
                        long curTime = ServerTime.getTime(mContext);
                        // 丢掉已经开始的推荐节目
                        while (mRecommends.size() != 0) {
                            next = mRecommends.get(0);
                            if (curTime >= next.getStartTime()) {
                                mRecommends.remove(next);
                                continue;
                            }
                            break;
                        }
                        next = mRecommends.size() == 0 ? null : mRecommends.get(0);
                        if (next != null) {
                            sendMessageDelayed(mRecommendHandler.obtainMessage(SHOW_RECOMMEND, next), next.getStartTime() - curTime);
                        }
                    }
                    NoticePop pop = PopupManager.getInstance().initNoticePop(mContext, LiveControllerManager.this);
                    if (pop == null || (pop != null && pop.isShowing())) {
                        return;
                    }

                    removeMessages(HIDE_RECOMMEND);
                    pop.setNoticeFlag(0);
                    pop.setNoticeMessage(epg.getProgramName(), null);
                    pop.setNoticeObject(epg);
                    PopupManager.getInstance().showNoticePop(mContext, mAnchorView);
                    break;
                case GET_RECOMMEND:
                    getRecommendList();
                default:
                    break;
            }
        }
    };

    class SpeedChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("live.intent.action.Speed_Changed_BROADCAST".equals(action)) {
                mSpeed = intent.getIntExtra("SPEED", 0);
            }
        }
    }

    class ShowAdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (SHOW_AD_ACTION.equals(intent.getAction())) {
                updateAdData(intent.getExtras());
            }
        }

    }

    class HideAdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (HIDE_AD_ACTION.equals(intent.getAction())) {
                isShowAds = false;

                if (mDynamicAdsManager != null && mDynamicAdsInfo != null) {
                    mDynamicAdsManager.setAdVisible(mDynamicAdsInfo, false);
                }
            }
        }

    }
}
