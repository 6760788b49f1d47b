/*
 * Runs a live-TV player screen. It turns a chosen channel, source index, time-shift offset or past
 * programme into a playable URL and hands it to the video player. It then reacts to the player's
 * callbacks by retrying, switching source or channel, or going back to live. Requests move through
 * mHandler messages in a fixed chain: PARSE_LIVE_URL, PARSE_PLAYBACK_URL or PARSE_TS_URL starts a
 * worker task (ParseUrlTask, PlaybackTask or TimeShiftUrlTask), whose result comes back as a
 * PLAY_* message and ends in FINAL_PLAY_URL, which calls setVideoPath and starts a one-second
 * watchdog. mChannel, mType, mPlayerFlag and the channel and type lists are shared by handler
 * code, pool tasks, Timer threads and broadcast receivers. The lifecycle order is onAttached
 * (database, controllers, INIT_LIVE, receivers), then INIT_RESULT running initArgs and
 * startToPlay, onResume and onPause around playback, and onDetached, which clears messages, closes
 * databases and unregisters receivers.
 */
package com.brivelia.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nagasoft.player.OnVJMSErrorListener;
import com.nagasoft.player.UrlChanged;
import com.nagasoft.player.VJPlayer;
import com.stats.StatsReporter;
import com.tvblack.tv.ad.iface.Ad;
import com.tvblack.tv.ad.iface.AdCloseListener;
import com.tvblack.tv.ad.iface.AdListener;
import com.tvblack.tv.utils.Builder;
import com.umeng.analytics.MobclickAgent;
import com.brivelia.AppConfig;
import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.dev.common.analytic.AlwayAnalytic;
import com.brivelia.dev.common.base.ComponentContext;
import com.brivelia.dev.common.http.HttpExecutor;
import com.brivelia.dev.common.prefs.PlayerPrefs;
import com.brivelia.dev.common.prefs.PrefUtil;
import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.dev.common.util.AdsDataUtil;
import com.brivelia.dev.common.util.ClockUtil;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.NetworkInfo2;
import com.brivelia.dev.common.util.NumberUtil;
import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.dev.common.util.ThreadUtil;
import com.brivelia.dev.common.util.Utils;
import com.brivelia.dev.common.widget.LoadingPop;
import com.brivelia.dev.common.widget.NoticePop;
import com.brivelia.dev.common.widget.Toast;
import com.brivelia.live.ads.AdIds;
import com.brivelia.live.channel.ChannelStore;
import com.brivelia.live.channel.DtvChannelStore;
import com.brivelia.live.config.DomainConfig;
import com.brivelia.live.controller.EpgController;
import com.brivelia.live.controller.EpgView;
import com.brivelia.live.controller.LiveController;
import com.brivelia.live.controller.PopupManager;
import com.brivelia.live.controller.TimeShiftController;
import com.brivelia.live.db.ChannelComparator;
import com.brivelia.live.db.Epg;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.live.db.LiveDbHelper;
import com.brivelia.live.db.LiveType;
import com.brivelia.live.db.MainLiveDBHelper;
import com.brivelia.live.epg.EpgManager;
import com.brivelia.live.epg.RecommendEpg;
import com.brivelia.live.huibo.core.HuiboController;
import com.brivelia.live.log.TestLogWriter;
import com.brivelia.live.playback.task.PlaybackTask;
import com.brivelia.live.pop.EditChannelPop;
import com.brivelia.live.pop.EditCustomPop;
import com.brivelia.live.popupad.PopupAdManager;
import com.brivelia.live.reserve.ReserveItem;
import com.brivelia.live.reserve.ReserveListener;
import com.brivelia.live.reserve.ReserveManager;
import com.brivelia.live.util.ObjectCacheUtil;
import com.brivelia.live.util.UrlParamParser;
import com.brivelia.net.OkHttpManager;
import com.brivelia.player.Media.VideoPlayer;
import com.brivelia.player.Media.VideoView;
import com.brivelia.player.menu.MenuController;
import com.brivelia.player.menu.QQController;
import com.brivelia.player.menu.SeekController;
import com.brivelia.player.menu.SettingController;
import com.brivelia.player.notice.NoticeInfo;
import com.brivelia.player.notice.NoticeManager;
import com.brivelia.player.overlay.AdsManager;
import com.brivelia.player.overlay.DynamicAdsManager;
import com.brivelia.player.overlay.LayoutSlot;
import com.brivelia.player.overlay.OverlayItem;
import com.brivelia.player.parse.SoManagerBridge;
import com.brivelia.player.setting.SettingInfo;
import com.brivelia.stats.EventParamUtil;
import com.xw.app.main.R;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：Live 主框架
 *
 */
public class LiveControllerManager extends LiveController implements LoadingPop.ILoadingControl,
        NoticePop.INoticeControl, EpgView.EpgListener, TimeShiftController.TimeShiftCallback,
        EpgController.EpgCallback, VideoPlayer.OnCompletionListener, VideoPlayer.OnErrorListener,
        VideoPlayer.OnInfoListener, VideoPlayer.OnPreparedListener {
    private static final String TAG = LiveControllerManager.class.getSimpleName();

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
    /**
     * Its obj is a HuiboController. onChangeLiveEpg sends the literal values 23 and 22, which
     * equal this constant and PARSE_PLAYBACK_URL, so those numbers must stay in step.
     */
    public static final int PLAY_PLAYBACK_URL = 23;
    /**
     * 解析时移，播放链接
     */
    private static final int PARSE_TS_URL = 24;
    /**
     * Sent by TimeShiftUrlTask with the resolved time-shift URL in obj. The handler shows the
     * time-shift popup and forwards the URL as FINAL_PLAY_URL with start position 0.
     */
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
    /**
     * Handled with a LiveChannel in obj and a number in arg1. The number is turned into text for
     * EpgView.refreshEpgs while the channel list is showing, and the open programme window is
     * refreshed either way.
     */
    public static final int UPDATE_EPG = 0x20;
    /**
     * 需要获取未来节目列表
     */
    private static final int NEED_FUTURE_EPG = 0x21;
    /**
     * Queued by getCurrentEpg five seconds after an EPG request, with the channel in obj. If
     * mChannel is still that channel, getCurrentEpg runs again and queues another one while the
     * programme is still missing, so the check repeats every five seconds until a programme is
     * found or the channel changes.
     */
    private static final int NOTIFY_EPG = 0x48;
    /**
     * One minute in milliseconds. NEED_FUTURE_EPG opens the programme window once the next
     * programme is at most this far away; otherwise it wakes up this long before that programme
     * starts.
     */
    private static final int NEXT_EPG_SPEC_TIME = 60000;

    /**
     * Static and not final, so every instance shares it. When true, initArgs logs a start line and
     * ignores the saved type, each prepared source moves on to the next after three seconds
     * through mNextRunable, and results go to printTestLog. changeChannel(boolean) sets it back to
     * false when stepping up from the last channel of the list.
     */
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

    /**
     * Adds 500 ms to mPauseTime each time it fires. executePause queues the first one and
     * executePlay removes it, so a 1.2 second pause adds 1000 ms: the total is rounded down to a
     * multiple of 500.
     */
    private static final int MSG_PAUSE_TIME = 0x49;
    /**
     * obj is a Boolean. true with a channel set schedules the popup ad for mChannel.vid, but only
     * when mIsShowPopupAd, mIsPreparedShowAd and mIsRepeatShow all hold. false, or no channel,
     * cancels it.
     */
    private static final int SHOW_POPUPAD = 75;
    /**
     * obj is a Boolean: true schedules the repeating popup ad and false cancels it. changeChannel,
     * changeLiveSource and changeTsSource send false, and onPrepared may send true.
     */
    private static final int SHOW_REPEAT_POPUPAD = 76;
    /**
     * Queued 30 seconds after a prepare while mIsSaveLastLiveQuality is set. It stores
     * mLastLiveQuality globally and mLastLiveQualityUrl under the channel's vid; changeChannel
     * reads both back to pick a source.
     */
    private static final int SAVE_LAST_LIVE_QUALITY = 78;
    /**
     * startToPlay queues this two seconds after the first channel start.
     */
    private static final int MSG_SHOW_GUIDE = 79;
    /**
     * addWelcomeView queues this five seconds after adding the overlay.
     */
    private static final int MSG_HIDE_GUIDE = 80;
    private static final int MSG_SHOW_PLAY_AD = 81;
    private static final int MSG_HIDE_PLAY_AD = 82;
    /**
     * Queued 30 seconds after each prepare with the channel in obj. The handler reports the play
     * event on a pool thread.
     */
    private static final int MSG_PLAY_ANALYTIC = 83;
    /**
     * 最大自动换源时间
     */
    private static final int MAX_AUTO_CHANGE_SOURCE_TIME = 38 * 1000;
    /**
     * Starting value of mAutoChangeSourceTime; changeChannel and changeTsPlay reset it to this
     * each time they start playback.
     */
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
    /**
     * Successful prepares since the last channel change, counted across all of that channel's
     * sources. noticePlayFail reports it as successCount, and auto-test logs treat 0 as no source
     * having played.
     */
    private int mPlaySuccessCount = 0;
    /**
     * Source switches made since the last channel change. changeLiveSource adds one when asked to,
     * and autoChangeSource compares it with the URL count to choose between next source and next
     * channel. Time-shift timeouts use it the same way for tsUrls.
     */
    private int mChangeCount = 0;
    /**
     * Result of the last initPcCustom call. When true the channel list loads pushed types instead
     * of root types.
     */
    private boolean hasGetPcCustom = false;

    /**
     * Watchdog timer from the previous checkPlayerState call. The first tick of a newer timer
     * cancels it, so one watchdog runs at a time.
     */
    private Timer mOldTimer;
    /**
     * Milliseconds changeLiveSource waits before queueing PARSE_LIVE_URL.
     */
    private static final int CHANGE_SOURCE_DELAY = 50;
    /**
     * Milliseconds changeChannel waits before PARSE_LIVE_URL when isShiftBack is true; with false
     * the parse is queued at once.
     */
    private static final int CHANGE_CHANNEL_DELAY = 50;
    /**
     * ChannelListReceiver reloads the pushed channel list when it receives this action.
     */
    public static final String PUSH_TVLIST_ACTION = "com.brivelia.live.ACTION.PUSH.TVLIST";
    /**
     * ChannelListReceiver reloads custom channels on this action and may jump to the first one.
     */
    public static final String CUSTOM_TVLIST_ACTION = "com.brivelia.live.ACTION.CUSTOM.TVLIST";
    /**
     * ShowAdReceiver turns the top, left, width, height and src extras of this broadcast into
     * mDynamicAdsInfo.
     */
    public static final String SHOW_AD_ACTION = "com.brivelia.live.reserve.ShowADReceiver";
    /**
     * HideAdReceiver clears isShowAds and hides the dynamic ad slot on this action.
     */
    public static final String HIDE_AD_ACTION = "com.brivelia.live.reserve.HideADReceiver";
    private static final String PAGE_NAME = "LIVE_PLAYER";
    /**
     * Formats yyyyMMdd day keys for EPG lookups. It is static and every constructor sets its zone
     * to Asia/Shanghai, so day keys follow that zone whatever zone the device uses.
     */
    private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    /**
     * Filled by postErrorToServer with seven positional values, in this order: vid, encoded
     * channel name, encoded origin URL, IP address, encoded area, encoded model and product, and
     * the error code. The base part is read from DomainConfig once, when the class loads.
     */
    private static String ERROR_URL = DomainConfig.getInstance().getLiveUrl() + "/logs/live?vid=%1$s&chname=%2$s&url=%3$s&ip=%4$s&area=%5$s&mac=%6$s&errorCode=%7$s";

    /** 上下文环境 */
    private Context mContext = null;
    /** Epg controller */
    private EpgView mMainController = null;
    /** Time shift controller */
    private TimeShiftController mTsController = null;
    /** Seek controller */
    private SeekController mSeekController = null;
    /** Wheel epg controller */
    private EpgController mWheelEpgController = null;
    /**
     * Key passed to the wheel EPG through getKeyCode. It is -1 until the first up or down key
     * press or vertical fling sets it.
     */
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
    /**
     * Vids from getHotVidFromNet in server order. HOT_TYPE lists channels in this order, and
     * getRecommendList builds its recommendations from it.
     */
    private ArrayList<String> mHotChannelVid = new ArrayList<String>();
    /**
     * Area name for CITY_TYPE. It is reread from the "province" preference on each lookup and
     * filled from the network area name when that preference is empty.
     */
    private String mAreaName = null;
    /** 数据库帮助类 */
    private MainLiveDBHelper mLiveDBHelper = null;
    /**
     * Digits typed so far, at most four; HANDLE_KEY_NUM clears it once they parse.
     */
    private String mKeyNumString = "";
    /**
     * True from a successful prepare until the next channel or source change; SHOW_POPUPAD
     * schedules a popup ad only while it is true.
     */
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

    /**
     * Network speed in KB/s, set by SpeedChangedReceiver and read by getNetSpeed and getRate.
     */
    private int mSpeed = 0;

    private EditChannelPop mEditChannelPop = null;
    private EditCustomPop mEditCustomPop = null;

    private QQController mQQController;
    private SettingController mSettingController;
    /**公告播放相关对象**/
    private NoticeManager mNoticeManager;

    /** 是否反转上下 */
    private boolean isReverseUpDown = false;
    /** 是否反转左右 */
    private boolean isReverseLeftRight = false;
    /**
     * elapsedRealtime of the last channel change made by number keys or reversed up and down keys,
     * handed to the loading popup. Source changes reset it to 0, and HIDE_LOADING may replace it
     * with the value hideLoading returns.
     */
    private long mReserveChangeTime = 0;
    /**
     * Wall-clock start of the current play period, set by analyticLive. changeChannel reports now
     * minus this minus mPauseTime for the previous channel and then zeroes it; zero means there is
     * nothing to report.
     */
    private long mStartTime;
    private long mStartBuffTime;
    /**
     * Source switches made by the buffer watchdog; each checkIsBuff call starts it at 0.
     */
    private int mBuffchangeCount;
    /**
     * Milliseconds spent paused in the current play period. MSG_PAUSE_TIME adds to it, and it is
     * subtracted from play-time reports.
     */
    private long mPauseTime;
    /**
     * Seconds of continuous buffering counted by the checkIsBuff timer; a source or channel switch
     * follows once it reaches the timeout.
     */
    private int mBuffTime;

    private AdsManager mAdsManager;
    private LayoutSlot mDynamicAdsInfo;
    private DynamicAdsManager mDynamicAdsManager;
    /**
     * Ad builder set by setAdBuilder; initAd and initProgramAd do nothing while it is null.
     */
    private Builder mAdBuilder;

    /**
     * Path of the "mEpgObj" file in the app's private files directory.
     */
    private String mEpgLocalPath = null;
    /** 手势处理 */
    private GestureDetector mGestureDetector = null;
    /** 是否显示频道号 */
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
    /**
     * Set by onShow and cleared by onDismiss; UPDATE_EPG refreshes the channel list's programmes
     * only while it is true.
     */
    private boolean mLiveMainShowing = false;
    /**
     * Created once by startToPrepareAd and kept for the object's life; it advances playTime every
     * second.
     */
    private Timer mAdTimer;
    /**
     * Pairs the player's buffering start and end events. SHOW_LOADING sets it; HIDE_LOADING,
     * FINAL_PLAY_URL and changeChannel clear it.
     */
    private boolean isBuffering = false;

    /**
     * Decoded banFragment query value of the current final URL. onPrepared hands it to showAds,
     * and changeChannel clears it.
     */
    private String mAdsData;
    private String mFinalUrl;

    /**
     * Upcoming recommendations sorted by start time; the head is the one mRecommendHandler is
     * waiting to show.
     */
    private ArrayList<RecommendEpg> mRecommends = new ArrayList<RecommendEpg>();

    /**
     * 无效直播源
     **/
    private ArrayList<Integer> mInvalidLiveSources = new ArrayList<Integer>();
    /**
     * Time-shift source indices that failed on the current channel. Like mInvalidLiveSources it is
     * cleared on each channel change, and a prepare removes the index that played.
     */
    private ArrayList<Integer> mInvalidTsSources = new ArrayList<Integer>();

    /**
     * Set by the first startToPlay that starts a channel. Until then gestures are ignored, most
     * keys go to the superclass, and changeArguments leaves initArgs to INIT_RESULT.
     */
    private boolean isInitPlayer = false;
    /**
     * Title of the past programme chosen for playback, returned by getFilmTitle.
     */
    private String mHuiKanEpgName = null;

    /**
     * URL before it is resolved, set by each PARSE_* message and used for logs, error reports and
     * the analytics source.
     */
    private String mOriginPlayUrl = null;
    /** 播放时间 */
    private long mPlayTime = 0L;
    /** 是否已经初始化数据了 */
    private boolean isInitData = false;
    /** 是否已经成功初始化数据了 */
    private boolean isInitSuccess = false;
    /**
     * Time of the last show(); hide() turns popup ads back on only when the controller stayed up
     * longer than 200 ms.
     */
    private long mControllerShowTime;
    /**
     * Seconds counted by the current checkPlayerState watchdog.
     */
    private int mSecond;
    /**
     * Static handler on the "live_epg" thread started in the static block. requestEpgInfo posts
     * EPG requests at the front of its queue, and clearTask empties it.
     */
    private static Handler mTaskHandler = null;
    private TimeZone mChinaZone = TimeZone.getTimeZone("Asia/Shanghai");
    private ImageView mWelcomeView;
    /**
     * The what code of the last onError call, sent as the error code by postErrorToServer.
     */
    private int mErrorCode;
    /**
     * Title of the last past programme counted; analyticLive stops early when the playback
     * programme has the same title.
     */
    private String mLastPlayBackProgram;
    /**
     * Digital TV store created in onAttached. When it exists, DTV_TYPE is added first to
     * mAllTypes, and its channels bypass the URL chain in changeChannel.
     */
    private ChannelStore mDTVHelper;
    /** 播放进度 */
    private int mSeekPosition = 0;
    /**
     * elapsedRealtime of the first successful prepare; it is set once and not reset in this code.
     */
    private long mChannelPlayTime = 0;
    /* 是否已经显示提示布局 */
    private boolean isShowTips = false;
    /**
     * When true, writeTipsCount raises the stored EPG tip count on detach.
     */
    private boolean isShowEpgTips = false;
    /**
     * Counts of live and EPG tips already shown, read from preferences as version#count; a count
     * saved under another version code reads as 0.
     */
    private int mShowLiveTipsCount = 0;
    private int mShowLiveEpgTipsCount = 0;
    /**
     * Static stamp set by each ParseUrlTask constructor. A task copies it when it starts running
     * and discards its result if a newer task was built while it was parsing.
     */
    private static long lastParseTime;
    private int mAutoChangeSourceTime = MIN_AUTO_CHANGE_SOURCE_TIME;
    private SpeedChangedReceiver mSpeedReceiver;
    private PushPlayReceiver mPushRecevier;
    private ChannelListReceiver mTvListPushReceiver;
    private HideAdReceiver mADHideBroadCastReceiver;
    private ShowAdReceiver mADShowBroadCastReceiver;

    /**
     * Interaction ad built by initAd. The Back key closes it before anything else, and onDetached
     * closes it too.
     */
    private Ad mPlayAd;
    /**
     * Content ad shown in the programme window once it has prepared; HIDE_EPG_WINDOW closes and
     * rebuilds it after it has been shown.
     */
    private Ad mProgramAd;

    /**
     * Set from outside; the next prepare records mStartWatchTime and mWatchShopLiveChannel and
     * clears it.
     */
    public boolean mIsFromShopActivity = false;
    public boolean mIsLeaveShopChannel = true;
    public boolean mIsWatchExitShopChannel = false;
    /**
     * False while a controller is up: show() clears it and hide() restores it. SHOW_POPUPAD checks
     * it.
     */
    private boolean mIsShowPopupAd = true;
    /**
     * Set by repeatShow, isRepeatShow and each channel change; SHOW_POPUPAD schedules only while
     * it is true.
     */
    private boolean mIsRepeatShow = true;
    private long changeTime = 0L;
    /**
     * Channel seen by the previous analyticLive call, used to tell a new channel from another
     * prepare of the same one.
     */
    private LiveChannel mLastLiveChannel = null;
    private Epg mLastLiveEpg = null;
    private Epg mChannelCurrentEpg = null;
    private LiveType mLastLiveType = null;
    private LiveType mCurrentLiveType = null;
    private Epg mLastPlayBackEpg = null;
    /**
     * Set once the time-shift controller tip has been shown, so this instance shows that tip at
     * most once.
     */
    private boolean hasShowTip = false;
    /**
     * True after a SHOW_AD broadcast, false after HIDE_AD or a channel change; onPrepared passes
     * it to dynamicShowAds.
     */
    private boolean isShowAds = false;
    private LiveChannel mWatchShopLiveChannel = null;
    private long mStartWatchTime = 0L;
    private int audioIndex = 0;
    /**
     * Cleared by the first release of a confirm key.
     */
    private boolean mIsFristShowOkNotice = true;
    /**
     * Read from the arguments bundle; onDetached calls SoManagerUtil.exit when it is true and
     * stopSoServer otherwise.
     */
    private boolean mIsFromThird = false;
    /**
     * region_city string read once in the constructor; isAreaAdd checks area entries against it by
     * substring.
     */
    private String mArea = null;
    /**
     * Wall-clock time of the last decoder type change. Errors, successful plays and watchdog
     * timeouts zero it, and isChangeDecod reports whether 20 seconds have passed since it.
     */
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
    /**
     * Pseudo-type with a negative id. getChannelsByType lists every channel whose favorite flag is
     * set, without the source or area filters of the other types.
     */
    public static final LiveType FAV_TYPE = new LiveType("频道", TYPE_FAV_ID, "我的收藏", "收藏");
    /**
     * 用户自定义频道
     */
    public static final int TYPE_CUSTOM_ID = -100;
    /**
     * Pseudo-type holding the channels loaded by initCustomChannel; initLocalChannel marks it
     * active.
     */
    public static final LiveType CUSTOM_TYPE = new LiveType("频道", TYPE_CUSTOM_ID, "自建频道", "自建");
    /**
     * 推荐频道
     */
    public static final int TYPE_HOT_ID = -102;
    /**
     * Pseudo-type whose channels follow the order of mHotChannelVid.
     */
    public static final LiveType HOT_TYPE = new LiveType("频道", TYPE_HOT_ID, "热门频道", "热门");
    /**
     * 本地频道
     */
    public static final int TYPE_CITY_ID = -103;
    /**
     * Pseudo-type listing channels whose area matches the user's province by substring, in either
     * direction.
     */
    public static final LiveType CITY_TYPE = new LiveType("频道", TYPE_CITY_ID, "省内频道", "省内");
    /**
     * 全部频道
     */
    public static final int TYPE_ALL_ID = -104;
    /**
     * Pseudo-type with every "频道" channel not flagged hideInAll. initLocalChannel puts it first in
     * the types of each channel that passes the area check.
     */
    public static final LiveType ALL_TYPE = new LiveType("频道", TYPE_ALL_ID, "全部频道", "全部");
    /**
     * 数字频道
     */
    public static final int TYPE_DTV_ID = -105;
    /**
     * Pseudo-type whose channels come straight from mDTVHelper.
     */
    public static final LiveType DTV_TYPE = new LiveType("频道", TYPE_DTV_ID, "数字电视", "数字");
    /**
     * 搜索的局域网频道
     */
    public static final int TYPE_LOCAL_ID = -200;
    /**
     * Pseudo-type that initLocalTest attaches to the channels whose vids the local test list
     * names.
     */
    public static final LiveType LOCAL_TYPE = new LiveType("频道", TYPE_LOCAL_ID, "本地测试", "本地");

    /**
     * ChannelListReceiver runs initLocalTest on this action.
     */
    public static final String PUSH_LOCALTEST_ACTION = "com.brivelia.live.ACTION.PUSH.LOCALTEST";
    /**
     * Preference key holding the source of the last played type; initArgs looks for the saved type
     * id only among types of that source.
     */
    private static final String TYPE_ROOT_FROM = "type_root_from";
    /** 是否正在缓冲 */
    private boolean mIsBuff = false;
    /**
     * Arguments from changeArguments; initArgs reads vid, isFromThird, typeId and pushUrl from it.
     */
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

        /**
         * timeOffset is the number of milliseconds behind the server clock.
         */
        public TimeShiftUrlTask(String url, int timeOffset) {
            this.url = url;
            this.timeOffset = timeOffset;
        }

        @Override
        public void run() {
            // The offset is subtracted from the server time, so an offset of 60000 asks for the
            // stream as it was one minute ago.
            String finalUrl = SoManagerUtil.getTimerShiftUrl(this.url, ServerTime.getTime(mContext) - this.timeOffset);

            LogUtil.i(TAG, "ts-->finalUrl = " + finalUrl);

            // The URL goes back to mHandler, so the player is only touched on that handler's
            // thread.
            mHandler.sendMessage(mHandler.obtainMessage(PLAY_TS_URL, finalUrl));
        }

    }

    /**
     * Stores the pushed URL and replays the current channel. changeChannel uses mPushUrl once in
     * place of the channel's own sources and then clears it.
     */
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

    /**
     * Bound to the looper of the thread that builds this object. It loads recommendations and
     * times recommendation notices apart from mHandler.
     */
    private Handler mRecommendHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_RECOMMEND:
                    RecommendEpg epg = (RecommendEpg) msg.obj;
                    // The shown item leaves the list, items whose start has passed are dropped,
                    // and the next one is scheduled for its start. With starts at 9:58 and 10:30
                    // and the clock at 10:00, 9:58 is dropped and 10:30 is queued thirty minutes
                    // ahead.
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
                    // The next recommendation is already scheduled, so returning here only skips
                    // this notice when the popup is unavailable or already up.
                    if (pop == null || (pop != null && pop.isShowing())) {
                        return;
                    }

                    removeMessages(HIDE_RECOMMEND);
                    pop.setNoticeFlag(0);
                    pop.setNoticeMessage(epg.getProgramName(), null);
                    pop.setNoticeObject(epg);
                    PopupManager.getInstance().showNoticePop(mContext, mAnchorView);
                    break;
                // Falls through to default, which does nothing.
                case GET_RECOMMEND:
                    getRecommendList();
                default:
                    break;
            }
        }
    };

    /**
     * Updates mSpeed from the SPEED extra; a missing extra reads as 0.
     */
    class SpeedChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("live.intent.action.Speed_Changed_BROADCAST".equals(action)) {
                mSpeed = intent.getIntExtra("SPEED", 0);
            }
        }
    }

    /**
     * Stores the ad slot from the broadcast; onPrepared draws it through dynamicShowAds.
     */
    class ShowAdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (SHOW_AD_ACTION.equals(intent.getAction())) {
                updateAdData(intent.getExtras());
            }
        }

    }

    /**
     * Hides the dynamic ad slot at once when both the manager and the slot exist.
     */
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
    /**
     * The constructor casts the context to VstLiveActivity, so building this object with any other
     * context throws ClassCastException.
     */
    private VstLiveActivity mVstLivePlayer;
    /**
     * True while the current source still has its one retry. handleLivePlayerError uses it through
     * retryPlay, which clears it; channel and source changes set it again.
     */
    private boolean isRetry = true;// 是否已经重试过切节目
    /**
     * Set by the content ad's prepare callback; SHOW_EPG_WINDOW shows the ad only when it is set.
     */
    private boolean isLoadAdFinish = false;// 是否加载完节目信息上部的贴片广告
    private boolean hasShowAd = false; // 节目单是否已显示上部的广告

    /**
     * Main message loop of the controller, bound to the looper of the thread that builds this
     * object. The steps that touch the player or popups run here.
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
                // Shows the loading popup, then builds channel data on a pool thread; the result
                // comes back as INIT_RESULT.
                case INIT_LIVE:
                    LogUtil.i(TAG, "handle-----------INIT_LIVE");
                    PopupManager.getInstance().initLoadingPop(mContext, LiveControllerManager.this).showLoading(mContext, mAnchorView);
                    ThreadUtil.execute(initTask);
                    break;
                case INIT_RESULT:
                    LogUtil.i(TAG, "handle-----------INIT_RESULT");
                    isInitData = true;
                    // Unboxes the Boolean sent by initTask.
                    isInitSuccess = (Boolean) msg.obj;
                    LogUtil.i(TAG, "result =" + isInitSuccess);
                    if (isInitSuccess) {
                        // initArgs picks the first channel and may start playback; recommendations
                        // are requested after it.
                        initArgs();
                        mRecommendHandler.sendEmptyMessage(GET_RECOMMEND);
                        if (mVstLivePlayer != null) {
                            PopupAdManager.getInstance(mContext).setContainer(mVstLivePlayer.parentLayout).setActivity(mVstLivePlayer)
                                    .setLiveController(LiveControllerManager.this);
                        }
                    } else {
                        // While the boot page flag is still true, onResume shows the failure toast
                        // instead, so it is not shown twice.
                        if (!PrefUtil.getBoolean("is_show_bootpage", true)) {
                            showLiveToast(mContext, mContext.getString(R.string.init_live_data_failure));
                        }
                    }
                    break;
                // arg1 is a key value appended to the number popup.
                case SHOW_NUMKEY: {// 显示频道键值弹出
                    LogUtil.i(TAG, "handle-----------SHOW_NUMKEY");
                    int key = msg.arg1;
                    PopupManager.getInstance().appendTextPop(key);
                    break;
                }
                case HIDE_NUMKEY:
                    LogUtil.i(TAG, "handle-----------HIDE_NUMKEY");
                    PopupManager.getInstance().hideTextPop();
                    break;
                // Converts the digits typed so far into a channel number. If they don't parse, the
                // handler returns early: the digit buffer is kept and no HIDE_NUMKEY is
                // queued.
                case HANDLE_KEY_NUM: { // 根据数字键改变频道
                    int num;
                    try {
                        num = Integer.parseInt(mKeyNumString);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        return;
                    }
                    mKeyNumString = "";
                    // Typing the current channel's number only hides the popup later.
                    if (mChannel == null || num != mChannel.number) {
                        LiveChannel dchannel = getChannelByVidOrNum(num);
                        if (dchannel != null) {
                            LiveChannel c = mChannel;

                            mChannel = dchannel;
                            // The current category is kept if it contains the target channel;
                            // otherwise the channel's first category is used, or ALL_TYPE when it
                            // has none.
                            if (!mChannel.types.contains(mType)) {
                                if (dchannel.types.size() > 0) {
                                    mType = dchannel.types.get(0);
                                } else {
                                    mType = ALL_TYPE;
                                }
                            }
                            if (mChannel != null) {
                                // Marks a user-driven change so the loading popup can time it.
                                mReserveChangeTime = SystemClock.elapsedRealtime();
                                changeChannel(mChannel, false);
                            }
                        }
                    }
                    // The number popup stays for two seconds after the switch.
                    mHandler.sendEmptyMessageDelayed(HIDE_NUMKEY, 2000L);
                    break;
                }
                case SHOW_LOADING:
                    isBuffering = true;
                    PopupManager.getInstance().updateLoading(mContext, mAnchorView, mReserveChangeTime);
                    break;
                case HIDE_LOADING: {
                    isBuffering = false;
                    // hideLoading returns -1 when nothing changes; any other value replaces the
                    // change time.
                    long reserveTime = PopupManager.getInstance().hideLoading(mReserveChangeTime, mHandler);
                    if (reserveTime != -1L) {
                        mReserveChangeTime = reserveTime;
                    }
                    break;
                }
                // Resets the seek position and keeps the raw URL, then resolves it on a pool
                // thread with the current channel. ParseUrlTask drops its result if the user has
                // moved to another channel by then.
                case PARSE_LIVE_URL: {
                    mHandler.sendEmptyMessage(SHOW_LOADING);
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
                case PLAY_LIVE_URL: {
                    hideBanAndNotice();
                    String playUrl = (String) msg.obj;
                    int startPosition = msg.arg1;
                    // ParseUrlTask turns unresolvable URLs into "NULL", which lands here. Clearing
                    // isRetry makes handleLivePlayerError skip the retry and move straight to
                    // another source.
                    if (isErrorUrl(playUrl)) {
                        LogUtil.i(TAG, "handleLivePlayerError-->PLAY_LIVE_URL--->playUrl = " + playUrl);
                        isRetry = false;// 清空重试
                        handleLivePlayerError();
                        break;
                    }
                    if (playUrl != null && playUrl.startsWith("notice://")) {
                        try {
                            // In auto test a notice source counts as done and the next channel is
                            // started.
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
                    // A "{duration}" marker separates the URL from a start position:
                    // "u{duration}120" plays "u" with start position 120. If the number does not
                    // parse, the arg1 value is kept.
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
                    sendMessage(mHandler.obtainMessage(FINAL_PLAY_URL, startPosition, 0, playUrl));
                    break;
                }
                // Resolves a past programme on a pool thread; PlaybackTask receives the controller
                // cache and mHandler.
                case PARSE_PLAYBACK_URL: {// 回播开始菊花转
                    hideBanAndNotice();
                    callVstLivePlayerHideImg400();
                    mHandler.sendEmptyMessage(SHOW_LOADING);
                    mSeekPosition = 0;
                    Epg curEpg = (Epg) msg.obj;
                    if (curEpg != null) {
                        mOriginPlayUrl = curEpg.playbackUrl;
                        LogUtil.i(TAG, "playback_url = " + mOriginPlayUrl);
                        ThreadUtil.execute(new PlaybackTask(curEpg, mHuiboMap, mHandler));
                    } else {
                        showLiveToast(mContext, mContext.getString(R.string.parse_playback_url_error));
                        LogUtil.i(TAG, "PARSE_PLAYBACK_URL-->HIDE_LOADING");
                        mHandler.sendEmptyMessage(HIDE_LOADING);
                        // With no programme, the player flag goes back to live so later keys act
                        // on live playback.
                        mPlayerFlag = FLAG_LIVE;
                    }
                    break;
                }
                case PLAY_PLAYBACK_URL:
                    hideBanAndNotice();
                    callVstLivePlayerHideImg400();
                    PopupManager.getInstance().initLogoPop(mContext).showLogoPop(mContext, mAnchorView);
                    mHuibo = (HuiboController) msg.obj;
                    LogUtil.i(TAG, "mHuibo = " + mHuibo);
                    // A missing controller or an empty URL leaves playback through
                    // playBackAddressExection.
                    if (mHuibo != null) {
                        String ptUrl = mHuibo.getPlayUrl();
                        LogUtil.i(TAG, "playUrl = " + ptUrl);
                        if (!TextUtils.isEmpty(ptUrl)) {
                            sendMessage(mHandler.obtainMessage(FINAL_PLAY_URL, 0, 0, ptUrl));
                        } else {
                            playBackAddressExection();
                        }
                    } else {
                        playBackAddressExection();
                    }
                    break;
                // arg1 is the time-shift offset in milliseconds; the raw URL and the offset go to
                // TimeShiftUrlTask.
                case PARSE_TS_URL: {
                    mHandler.sendEmptyMessage(SHOW_LOADING);
                    mSeekPosition = 0;
                    mOriginPlayUrl = (String) msg.obj;
                    int time = msg.arg1;
                    ThreadUtil.execute(new TimeShiftUrlTask(mOriginPlayUrl, time));
                    break;
                }
                case PLAY_TS_URL:
                    PopupManager.getInstance().initTimeshiftPop(mContext).showTimeshiftPop(mContext, mAnchorView);
                    sendMessage(mHandler.obtainMessage(FINAL_PLAY_URL, 0, 0, (String) msg.obj));
                    break;
                // Common end point for live (PLAY_LIVE_URL), playback (PLAY_PLAYBACK_URL) and time-shift (PLAY_TS_URL). msg.arg1
                // carries the start position, which becomes mSeekPosition. mResumeUrl is cleared
                // for each new URL.
                case FINAL_PLAY_URL: {
                    callVstLivePlayerHideImg400();
                    mHandler.sendEmptyMessage(SHOW_LOADING);
                    Object finalUrlObj = msg.obj;
                    isBuffering = false;
                    if (finalUrlObj != null) {
                        String finalUrl = (String) finalUrlObj;
                        mFinalUrl = finalUrl;
                        LogUtil.i(TAG, "mFinalUrl = " + mFinalUrl);
                        try {
                            // Uri.getQueryParameter throws UnsupportedOperationException for
                            // non-hierarchical URIs. The exception is caught, so such URLs still
                            // play, just without ad data.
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
                            // A decoder value of 102 becomes 100 here, and URLs matched by
                            // SoManagerBridge.isCntvUrl get 101.
                            if (mPlayerDecoder == 102) {
                                mPlayerDecoder = 100;
                            }
                            if (SoManagerBridge.isCntvUrl(finalUrl)) {
                                mPlayerDecoder = 101;
                            }
                            // Nothing is played once the activity is finishing.
                            if (!mVstLivePlayer.isFinishing()) {
                                LogUtil.i(TAG, "mDecodeType = " + mDecodeType + ",finalUrl = " + finalUrl + " mPlayerDecoder = "
                                        + mPlayerDecoder);
                                // URLs with this prefix play with decoder value 103. The scheme is
                                // stripped and the remaining parameters parsed; when vid is
                                // present, a header map with the channel name, the vid and def is
                                // passed to setVideoPath.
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
                                // header stays null for every URL except the prefixed case above.
                                mPlayer.setVideoPath(finalUrl, header);
                                // Starts the watchdog that switches source if the player does not
                                // get past its early states within the timeout.
                                checkPlayerState();
                            }
                        }
                    }
                    break;
                }
                case SHOW_EPG_WINDOW: {
                    LogUtil.i(TAG, "handle-----------SHOW_EPG_WINDOW");
                    // The programme window opens only while PopupManager reports no programme
                    // popup showing.
                    if (!PopupManager.getInstance().isNoProgramShowing())
                        return;
                    mHandler.removeMessages(HIDE_EPG_WINDOW);
                    // Opens only in live playback with a channel set and no channel list, wheel
                    // EPG, time-shift controller or edit panel on screen; it closes itself after
                    // eight seconds.
                    if (!isShowing("wheelEpgController") && !isShowing("liveMainController") && !isShowing("timeShiftController")
                            && !isEditPopShowing() && mChannel != null && mPlayerFlag == FLAG_LIVE) {
                        Epg cEpg = peekCurrentEpg(mChannel);
                        Epg nEpg = peekNextEpg(mChannel);
                        LogUtil.i(TAG, "channel = currentEpg = " + cEpg + "nextEpg = " + nEpg);
                        PopupManager.getInstance().setUseSecond(isLoadAdFinish);
                        PopupManager.getInstance().showProgramInfo(mContext, mAnchorView, mChannel, cEpg, nEpg);
                        if (isLoadAdFinish && mProgramAd != null) {
                            mProgramAd.show();
                            hasShowAd = true;
                        }
                        mHandler.sendEmptyMessageDelayed(HIDE_EPG_WINDOW, 8000L);
                    }
                    break;
                }
                case HIDE_EPG_WINDOW:
                    LogUtil.i(TAG, "handle-----------HIDE_EPG_WINDOW");
                    PopupManager.getInstance().hideProgramPops();
                    // Once the content ad has been shown it is closed and a new one is built, so
                    // the next window loads a fresh ad.
                    if (isLoadAdFinish && mProgramAd != null && hasShowAd) {
                        isLoadAdFinish = false;
                        hasShowAd = false;
                        mProgramAd.close();
                        initProgramAd();
                    }
                    break;
                case UPDATE_EPG: {
                    LiveChannel dchannel = (LiveChannel) msg.obj;
                    String time = "" + msg.arg1;
                    LogUtil.i(TAG, "channel.NAME = " + dchannel.name);
                    if (mLiveMainShowing) {
                        mMainController.refreshEpgs(dchannel, time);
                    }
                    setEpgWindowText();
                    break;
                }
                // Looks through today's programmes, from the end, for the one airing now. If none
                // is airing, the search settles on index 0 and the programme after it is used.
                case NEED_FUTURE_EPG:
                    LogUtil.i(TAG, "handle-----------NEED_FUTURE_EPG");
                    if (mChannel != null && mPlayerFlag == FLAG_LIVE) {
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
                                if (epgsByDate.get(i).getTimeState(now) == 0) {
                                    break;
                                }
                                i--;
                            }
                            // No later programme today, so nothing more is scheduled.
                            if (i == last) {
                                return;
                            }
                            Epg nextEpg = epgsByDate.get(i + 1);
                            long deltaTime = nextEpg.startTime - now;
                            LogUtil.i(TAG, "deltaTime = " + deltaTime);
                            // With programmes 10:00-10:30 and 10:30-11:00 and the clock at
                            // 10:29:30, the next one is 30 s away, so the window opens now. With
                            // the clock at 10:10 the check is re-queued for 10:29.
                            if (deltaTime <= NEXT_EPG_SPEC_TIME) {
                                sendMessage(obtainMessage(SHOW_EPG_WINDOW, 1, 0));
                                i += 2;
                                if (i < size) {
                                    // Re-queues for the programme after the next one. It fires 10
                                    // s after the next one starts when that programme lasts a
                                    // minute or less, otherwise one minute before it ends. Nothing
                                    // is queued when no programme follows.
                                    if (nextEpg.endTime - nextEpg.startTime <= NEXT_EPG_SPEC_TIME) {
                                        sendEmptyMessageDelayed(NEED_FUTURE_EPG, deltaTime + 10000L);
                                    } else {
                                        sendEmptyMessageDelayed(NEED_FUTURE_EPG, nextEpg.endTime - now - NEXT_EPG_SPEC_TIME);
                                    }
                                }
                            } else {
                                long delay = deltaTime - NEXT_EPG_SPEC_TIME;
                                LogUtil.i(TAG, "NEED_FUTURE_EPG-->deltaTime = " + delay);
                                sendEmptyMessageDelayed(NEED_FUTURE_EPG, delay);
                            }
                        }
                    }
                    break;
                // Only logged here; retryPlay queues it six seconds ahead and onPrepared removes
                // it.
                case AUTO_CHANGE_SOURCE:
                    LogUtil.i(TAG, "AUTO_CHANGE_SOURCE =" + isAutoChangeSource);
                    break;
                // Drops pending show and hide messages, then shows the clock popup for three
                // seconds.
                case SHOW_TIME:
                    removeMessages(HIDE_TIME);
                    removeMessages(SHOW_TIME);
                    PopupManager.getInstance().initClockPop(mContext).showClockPop(mContext, mAnchorView);
                    sendEmptyMessageDelayed(HIDE_TIME, 3000L);
                    break;
                case HIDE_TIME:
                    PopupManager.getInstance().hideClockPop();
                    break;
                case SHOW_TS_TIP:
                    // The tip needs time shift enabled and live playback; showTsTip re-queues it
                    // while something else is on screen.
                    if (AppConfig.timeShiftEnabled && mPlayerFlag == FLAG_LIVE) {
                        showTsTip();
                    }
                    break;
                // Hides both the activity's tip and the time-shift controller's tip.
                case HIDE_TS_TIP:
                    ((VstLiveActivity) mContext).hideTsTip();
                    if (mTsController != null) {
                        mTsController.hideTsTip();
                    }
                    break;
                case SHOW_LIVE_TIPS:
                case SHOW_LIVE_EPG_TIPS:
                    break;
                case NOTIFY_EPG:
                    // A reply for a channel the user has left is ignored.
                    if (liveChanelEquals(mChannel, (LiveChannel) msg.obj)) {
                        LogUtil.i(TAG, "requestEpgInfo --- getCurrentEpg");
                        getCurrentEpg();
                    }
                    break;
                case MSG_PAUSE_TIME:
                    // Counts paused time in 500 ms steps. This keeps rescheduling itself until
                    // MSG_PAUSE_TIME is removed.
                    mPauseTime = mPauseTime + 500L;
                    sendEmptyMessageDelayed(MSG_PAUSE_TIME, 500L);
                    break;
                case SHOW_POPUPAD:
                    LogUtil.i(TAG, "popupmsg --= " + (Boolean) msg.obj + ",,,,mIsShowPopupAd = " + mIsShowPopupAd
                            + ",,,,mIsPrepared = " + mIsPreparedShowAd + ",,,mIsRepeatShow = " + mIsRepeatShow);
                    // true with a channel removes the remote-control overlay first; scheduling
                    // still needs the three flags.
                    if (mChannel != null && (Boolean) msg.obj) {
                        removeWelcome();
                        if (mIsShowPopupAd && mIsPreparedShowAd && mIsRepeatShow) {
                            PopupAdManager.getInstance(mContext).scheduleShow(mChannel.vid);
                        }
                        break;
                    }
                    PopupAdManager.getInstance(mContext).cancelShow();
                    break;
                case SHOW_REPEAT_POPUPAD:
                    if ((Boolean) msg.obj) {
                        PopupAdManager.getInstance(mContext).scheduleRepeat();
                        break;
                    }
                    PopupAdManager.getInstance(mContext).cancelRepeat();
                    break;
                case ANALY_PROGRAM_MSG:
                    if (mChannel != null) {
                        Epg epg = mCurrentLiveEpg;
                        LiveType type = mType;
                        LiveChannel channel = mChannel;
                    }
                    break;
                case SAVE_LAST_LIVE_QUALITY:
                    LogUtil.i(TAG, "quality--mLastLiveQuality = " + mLastLiveQuality);
                    PrefUtil.put(LAST_LIVE_QUALITY, mLastLiveQuality);
                    // The per-channel preference key is the vid itself.
                    PrefUtil.put(mChannel.vid, mLastLiveQualityUrl);
                    break;
                case MSG_PLAY_ANALYTIC:
                    if (msg.obj instanceof LiveChannel) {
                        final LiveChannel channel = (LiveChannel) msg.obj;
                        // Read once while handling the message, before the pool task starts.
                        final String originPlayUrl = mOriginPlayUrl;
                        LogUtil.i(TAG, "play -" + channel.name);
                        ThreadUtil.execute(new Runnable() {

                            @Override
                            public void run() {
                                // This runs on a worker thread. mOriginPlayUrl is read when
                                // MSG_PLAY_ANALYTIC was handled, not when the task runs.
                                ArrayMap map2 = new ArrayMap<>();
                                map2.put("channelType", channel.channelType);
                                map2.put("channelName", channel.name);
                                map2.put("channelNameID", channel.name + "_" + channel.vid);
                                String sourceByUrl = SoManagerUtil.getSourceByUrl(originPlayUrl);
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
                                    SoManagerBridge.noticeLivePlay(bundle);
                                }
                            }
                        });
                        // Channels with shop 1 report an additional play event.
                        if (1 == channel.shop) {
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

	/**
	 * Runs once when the class loads: one "live_epg" thread serves every instance through
	 * mTaskHandler.
	 */
	static
	{
		HandlerThread handlerThread = new HandlerThread("live_epg");
		handlerThread.start();
		mTaskHandler = new Handler(handlerThread.getLooper());
	}

	/**
	 * The watchdog timers in checkPlayerState and checkIsBuff cancel themselves on their next tick
	 * once this is true; each new watchdog sets it back to false.
	 */
	public  void setIsCancelTimer(boolean mIsCancelTimer) {
		this.mIsCancelTimer = mIsCancelTimer;
	}
	/**
	 * mContext must be a VstLiveActivity. The constructor fixes the static DAY_FORMAT zone and
	 * reads the EPG cache path, the channel value from Utils.getUmengChannel and the region_city
	 * string once.
	 */
	public LiveControllerManager(Context context)
	{
		super(context);
		mContext = context;
		mVstLivePlayer = (VstLiveActivity) mContext;
		DAY_FORMAT.setTimeZone(mChinaZone);
		mEpgLocalPath = mContext.getFileStreamPath("mEpgObj").getAbsolutePath();
		mUmengChannel = Utils.getUmengChannel(mContext);
		mArea = getAreaStr();
		Log.d(TAG,"mUmengChannel1111="+mUmengChannel);
	}
	/**
	 * True when at least 20 seconds have passed since the decoder type last changed; a nextTime of
	 * 0 always gives true.
	 */
	public boolean isChangeDecod(){
		return System.currentTimeMillis() - nextTime > 20 * 1000 ;
	}
	/**
	 * nextTime is stamped only when the type really changes, so setting the current type again
	 * does not restart the 20-second window.
	 */
	@Override
	protected void setDecodeType(int decodeType) {
		if (mPlayer.getDecodeType() != decodeType) {
			nextTime = System.currentTimeMillis();
		}
		super.setDecodeType(decodeType);
	}
	/**
	 * Each call starts a Timer that checks the player's state every second from the first second
	 * on. Timer.cancel only stops later ticks, so the tick that cancels still runs to its end.
	 */
	@Override
	public void checkPlayerState() {
		if(isAutoChangeSource) {
			mSecond = 0;
			Timer timer = new Timer();
			// Read once, so a timeout changed in settings mid-play takes effect from the next
			// call.
			final int timeOutSecond = getTimeoutSecond();
			mIsCancelTimer = false;
			// The starting channel lets a tick notice that the user has moved on.
			final LiveChannel startChannel = mChannel;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (mOldTimer != null && !timer.equals(mOldTimer)) {
						mOldTimer.cancel();
					}
					if (!liveChanelEquals(startChannel,mChannel) || mIsCancelTimer) {
						timer.cancel();
					}
					mOldTimer = timer;
					mSecond++;

					// The timer stops in states 2 to 5; in states 0 and 1 the source is changed after the timeout.
					int state = mPlayer.getCurrentState();
					if (state == 2
							|| state == 3
							|| state == 4
							|| state == 5) {
						timer.cancel();
					}

	                    // With a 15-second timeout and the state stuck at 0 or 1, the fifteenth
	                    // tick acts and then cancels the timer.
	                    if ((state == 1 || state == 0) && mSecond >= timeOutSecond) {
	                    Log.e(TAG, "超时换源");
	                    nextTime =0;
	                    mSecond = 0;
	                    // mPlayerFlag: 0 live, 2 time shift, 1 playback
	                    if (mPlayerFlag == FLAG_LIVE  && mChannel.urls.length > 0) {
	                        // Wraps to the first source after the last one: index 2 of 3 goes to
	                        // 0. The switch is posted to mHandler so it runs on that handler's
	                        // thread instead of the Timer thread.
	                        final int nextSource = (mChannel.urlIndex + 1) % mChannel.urls.length;
	                        mHandler.post(new Runnable() {
	                            @Override
	                            public void run() {
	                                autoChangeSource(true, nextSource, true);
	                            }
	                        });

	                    } else if (mChannel.tsUrls != null && mChannel.tsUrls.length > 0 && mPlayerFlag == FLAG_TIMESHIFT) {
	                        final int tsUrlIndex = (mChannel.tsIndex + 1) % mChannel.tsUrls.length;
	                        mHandler.post(new Runnable() {
	                            @Override
	                            public void run() {
	                                // mChangeCount counts time-shift attempts; after tsUrls.length
	                                // of them playback returns to live and the count resets.
	                                mChangeCount ++;
	                                if (mChangeCount <  mChannel.tsUrls.length){
	                                    showLiveToast(mContext, mContext.getString(R.string.change_next_ts_sources));
	                                    mIsSaveLastLiveQuality = false;
	                                    changeTsSource(tsUrlIndex);
	                                }else{
	                                    showLiveToast(mContext, mContext.getString(R.string.timeout_return_live));
	                                    mIsSaveLastLiveQuality = false;
	                                    changeChannel(mChannel,false);
	                                    mChangeCount = 0;
	                                }
	                            }
	                        });
	                    }
	                    // A stalled past programme returns to live at once.
	                    if(mPlayerFlag == FLAG_PLAYBACK) {
	                        mHandler.post(new Runnable() {
	                            @Override
	                            public void run() {
	                                playBackToLive();
	                            }
	                        });
	                    }
	                    timer.cancel();
	                }
					LogUtil.i(TAG, "playState:-----" + mSecond + "-----" + state);
				}
			}, 1000, 1000);
		}
	}

	/**
	 * isFailed and isTimeout only change the auto-test log line.
	 */
	private void autoChangeSource(boolean isFailed, int nextSource, boolean isTimeout) {
		if (ENABLE_AUTO_TEST_SOURCE) {
			String timeout = PrefUtil.getString("connect_timeout", "15秒");
			String sourceInfo = " 源" + (mChannel.urlIndex + 1) + "/" + mChannel.urls.length + " ";
			String result = "播放成功";
			if (isFailed) {
				result = isTimeout ? "播放源超时" + timeout : "播放源错误";
			}
			Log.e(TAG, result);
			printTestLog((isFailed ? "kim333, " : "kim222, ") + mChannel.name + " " + mChannel.number + " "
					+ mChannel.key + " " + mChannel.vid + " " + result + sourceInfo + mOriginPlayUrl);
		}
		// Switches source while fewer than urls.length - 1 switches have been made: with 3
		// sources, counts 0 and 1 switch, and at count 2 the channel moves on if allowed.
		// mIsEnableAutoNextChannel is set by each channel change and cleared by a prepare outside
		// auto test, so a channel that has played once is not skipped here.
		if (mChangeCount < mChannel.urls.length - 1) {
			mIsSaveLastLiveQuality = false;
			changeLiveSource(nextSource, true);
		} else if (mIsEnableAutoNextChannel) {
			showLiveToast(mContext, mContext.getString(R.string.chang_next_channel));
			mIsSaveLastLiveQuality = false;
			if (ENABLE_AUTO_TEST_SOURCE) {
				printTestLog("kim111, " + mChannel.name + " " + mChannel.number + " " + mChannel.key + " " + mChannel.vid
						+ " 测试完毕，自动切到下一个频道");
			}
			noticePlayFail();
			// Steps in the direction of the last up or down key, then resets the count for the new
			// channel.
			changeChannelUpOrDown(mLastChangeKey);
			mChangeCount = 0;
		}
	}

	// The setting looks like "15秒"; the number before "秒" is used, but never less than 15 seconds.
	private int getTimeoutSecond() {
		return Math.max(15, NumberUtil.parseInt(PrefUtil.getString("connect_timeout", "15秒").split("秒")[0]));
	}

	/**
	 * Direction key reused when a failing channel is skipped automatically; the one-argument
	 * changeChannel sets CHANNEL_UP.
	 */
	private int mLastChangeKey = KeyEvent.KEYCODE_DPAD_UP;

	/**
	 * False after the first initCustomChannel call; from then on each call removes the old custom
	 * channels before loading new ones.
	 */
	private boolean mIsFirstInitCustom = true;

	/**
	 * onError posts this 500 ms later and removes any pending copy first, so a burst of errors
	 * leads to one recovery.
	 */
	private Runnable handleError = new Runnable() {
		@Override
		public void run() {
			LogUtil.i(TAG, "handleLivePlayerError -->handleError");
			handleLivePlayerError();
		}
	};

	/**
	 * Hides the boot image for every channel except vid "10790", for which onPrepared shows it;
	 * mChannel must be set.
	 */
	private void callVstLivePlayerHideImg400() {
		if (!"10790".equals(mChannel.vid)) {
			mVstLivePlayer.hideBootImage();
		}
	}

    /**
     * Leaves a failed playback: shows a toast, hides the loading and logo popups and treats the
     * player as live again.
     */
    private void playBackAddressExection(){
        showLiveToast(mContext, mContext.getString(R.string.play_playback_url_error));
        LogUtil.i(TAG, "PLAY_PLAYBACK_URL-->HIDE_LOADING");
        mHandler.sendEmptyMessage(HIDE_LOADING);
        PopupManager.getInstance().hideLogoPop();
        mPlayerFlag = FLAG_LIVE;
    }
	/**
	 * Posted from onError for "频道" channels. The request runs on a pool thread and reads mChannel,
	 * mOriginPlayUrl and mErrorCode when that thread runs; the response is not read.
	 */
	Runnable postErrorToServer = new Runnable() {
		
		@Override
		public void run() {
			if(mChannel != null && mOriginPlayUrl != null) {
				ThreadUtil.execute(new Runnable() {
					
					@Override
					public void run() {
						String errorUrl = String.format(ERROR_URL,
								mChannel.vid,
								Uri.encode(mChannel.name),
								Uri.encode(mOriginPlayUrl),
								NetworkInfo2.getIpAddress(mContext),
								Uri.encode(NetworkInfo2.getArea(mContext)),
								Uri.encode(Build.MODEL+"_"+Build.PRODUCT),
								mErrorCode
						);
						Map<String, String> headers = new HashMap<>();
						headers.put("user-agent", "vst_log");
						OkHttpManager.getInstance(mContext).getString(errorUrl, headers);
					}
				});
			}
		}
	};
	private UrlChanged mVJCallback = new UrlChanged() {
		
		@Override
		public void onUrlChanged(String url) {
			// The changed url is forwarded as FINAL_PLAY_URL so mHandler deals with it instead of the
			// caller's thread.
			mHandler.sendMessage(mHandler.obtainMessage(FINAL_PLAY_URL, url));
		}
	};

	private Runnable initTask = new Runnable() {

		@Override
		public void run() {
			// initData fills mAllChannels and mAllTypes on this pool thread before the handler
			// sees the result.
			boolean result = initData();
			LogUtil.i(TAG, "result = " + result);
			// initData runs wherever this task is posted, and its result comes back as INIT_RESULT.
			mHandler.sendMessage(mHandler.obtainMessage(INIT_RESULT, result));
		}
	};
	/**
	 * Allows a failing channel to be skipped; set on each channel change and cleared by a prepare
	 * unless auto test is on.
	 */
	private boolean mIsEnableAutoNextChannel = false;
    /**
     * Channel handed to the previous changeChannel call; its play time is reported at the next
     * change.
     */
    private LiveChannel mLastChannel = null;
	/**
	 * Retries left for the two P2P URL prefixes checked in checkIsBuff; reset to
	 * mP2pRetryDefaultCount on each channel or source change.
	 */
	private int mP2pRetryCount = 0;
	/**
	 * Read from SoManagerBridge in onAttached.
	 */
	private int mP2pRetryDefaultCount = 0;
	/**
	 * Cached number of custom channels. -1 means not yet counted, and getCustomChannelCount
	 * recounts whenever the value is not positive.
	 */
	private int mCustomChannelCount = -1;
	/**
	 * Last category reported by analyticCategory, so the same category is not reported twice in a
	 * row.
	 */
	private String mLastAnalyticTypeName = null;
	/**
	 * Posted three seconds after a prepare in auto test to try the next source; without a channel
	 * or URLs it steps the channel instead.
	 */
	private Runnable mNextRunable = new Runnable() {
		@Override
		public void run() {
			if(ENABLE_AUTO_TEST_SOURCE) {
				Toast.makeText(mContext, "自动测试下一个源").show();
				if(mChannel != null && mChannel.urls != null) {
					final int nextSource = (mChannel.urlIndex + 1) % mChannel.urls.length;
					autoChangeSource(false, nextSource, false);
				}else {
					changeChannelUpOrDown(KeyEvent.KEYCODE_DPAD_UP);
				}
			}
		}
	};

	/**
	 * Runs on HttpExecutor. For "频道" channels it stores the elapsed play time minus pauses, then
	 * queues itself again in 60 seconds, so the record is refreshed every minute.
	 */
	private Runnable mSavePlayRunnable = new Runnable() {
		
		@Override
		public void run() {
			LiveType type = getLiveType();
				if(type != null) {
					if(mChannel != null && "频道".equals(mChannel.source)) {
						savePlayTime(mChannel.name, type.name, System.currentTimeMillis() - mStartTime - mPauseTime);
					}
				}
			postSaveLastPlayChannel(60000);
		}
	};
    /**
     * Set by the interaction ad callbacks; once both hold, onPrepared schedules popup ads again.
     */
    private boolean hasCloseAd = false;
	private boolean hasShowXfAd = false;
	/**
	 * Milliseconds counted by mAdTimer since it started.
	 */
	private long playTime = 0;
	/**
	 * Read once when the object is built; initAd runs once playTime reaches it.
	 */
	private long mShowAdTime = SoManagerBridge.getTvblackPopDelay();
	/**
	 * Removes any earlier copy, then adds a full-size image, centred with scaled padding, over the
	 * player's parent, which must be a RelativeLayout.
	 */
	private void addWelcomeView()
	{
		RelativeLayout playerParent = (RelativeLayout) mPlayer.getParent();
		if (mWelcomeView != null) {
			try {
				playerParent.removeView(mWelcomeView);
			} catch (Exception e) {
			}
		}
		// Earlier pending MSG_HIDE_GUIDE is dropped, so only one fires, 5 seconds after the latest
		// call.
		mHandler.removeMessages(MSG_HIDE_GUIDE);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_GUIDE, 5 * 1000);

		if (mWelcomeView == null) {
			mWelcomeView = new ImageView(mContext);
			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mWelcomeView.setLayoutParams(lps);
		}
		mWelcomeView.setScaleType(ImageView.ScaleType.CENTER);
		mWelcomeView.setPadding(ScreenParameter.getFitWidth(mContext,500), ScreenParameter.getFitHeight(mContext,217), 0, 0);
		mWelcomeView.setImageResource(R.drawable.ic_yaokong);
		playerParent.addView(mWelcomeView,new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	/**
	 * Removes the overlay only while it is attached.
	 */
	private void removeWelcome() {
		if (mWelcomeView != null && mWelcomeView.getParent() != null) {
			RelativeLayout playerParent = (RelativeLayout) mPlayer.getParent();
			playerParent.removeView(mWelcomeView);
		}
	}

	/**
	 * Empty text, "stop" and "NULL" count as error URLs; ParseUrlTask produces "NULL" itself.
	 */
	private boolean isErrorUrl(String url) {
		if (TextUtils.isEmpty(url) || "stop".equals(url) || "NULL".equals(url)) {
			return true;
		}
		return false;
	}

	/**
	 * Reports the channel's name, vid and success count through SoManagerBridge; auto test also
	 * logs channels that never played.
	 */
	private void noticePlayFail() {
		LiveChannel srcChannel = mChannel;
		if (srcChannel != null) {
			Bundle playFailBundle = new Bundle();
			playFailBundle.putString("name",srcChannel.name);
			playFailBundle.putString("vid",srcChannel.vid);
			playFailBundle.putInt("successCount",mPlaySuccessCount);
			SoManagerBridge.noticePlayFail(playFailBundle);

			if (ENABLE_AUTO_TEST_SOURCE && mPlaySuccessCount == 0) {
				String info = "jordan444, " + srcChannel.name + " " + srcChannel.code + " " + srcChannel.type + " " + srcChannel.vid + " 源全都不能播放";
				printTestLog(info);
			}
		}
	}

	/** 缓冲超时后重试 p2p 源或切换到下一个源 */
	private void checkIsBuff(){
		// Each buffering start creates a timer that ticks every second from the first second on.
		// It counts mBuffTime while buffering goes on for the same channel and no cancel was
		// asked; otherwise it cancels itself.
		if (isAutoChangeSource) {
		      Timer timer = new Timer();
		      mBuffTime = 0;
		      mBuffchangeCount = 0;
		      final int timeoutSecond = getTimeoutSecond();
		      mIsCancelTimer = false;
		      final LiveChannel channel = mChannel;
		      timer.schedule(new TimerTask() {
		        @Override
				public void run() {
		          if (mOldBuffTimer != null && !timer.equals(mOldBuffTimer)) {
		            mOldBuffTimer.cancel();
		          }
		          mOldBuffTimer = timer;
		          if ((mIsBuff) && (liveChanelEquals(channel, mChannel)) && (!mIsCancelTimer)) {
		            mBuffTime++;
		          } else {
		            timer.cancel();
		          }
		          // Returns until the timeout is reached; the action below runs once, because the
		          // timer is cancelled at the end of that tick.
		          if (mBuffTime < timeoutSecond)
		            return;
		          if (mPlayerFlag == FLAG_LIVE && mChannel.urls.length > 0) {
					  mHandler.post(new Runnable() {
						  @Override
						  public void run() {
							  String url = mChannel.urls[mChannel.urlIndex];
							  LogUtil.i(TAG, "mP2pRetryCount = " + mP2pRetryCount + " url = " + url);
							  // For the two P2P prefixes, the same source is retried while retries
							  // remain, before any switch.
							  if (!TextUtils.isEmpty(url) && (url.startsWith("tvbus://") || url.startsWith("sop://"))) {
								  if (mP2pRetryCount > 0) {
									  mP2pRetryCount--;
									  LogUtil.i(TAG, "buffer超时, 重试p2p源");
									  timer.cancel();
									  Map<String, String> umengMap = new HashMap<String, String>();
									  umengMap.put("city", NetworkInfo2.getCity(mContext));
									  umengMap.put("network", NetworkInfo2.getNetworkType(mContext));
									  MobclickAgent.onEvent(mContext, "live_xw_retry_buffer_p2p",umengMap);
									  retryPlay();
									  return;
								  }
							  }

							  LogUtil.i(TAG, "buffer超时, 切换下一个源");
							  int index = (mChannel.urlIndex + 1) % mChannel.urls.length;
							  mBuffchangeCount++;
							  // The count is 1 here, as each call starts it at 0, so a channel of
							  // 2 or more urls switches to its next source and one of 1 url
							  // gives up.
							  if (mBuffchangeCount < mChannel.urls.length) {
								  changeLiveSource(index, true);
							  } else {
								  if (mIsEnableAutoNextChannel) {
									  showLiveToast(mContext, mContext.getString(R.string.chang_next_channel));
									  changeChannelUpOrDown(mLastChangeKey);
									  mBuffchangeCount = 0;
								  }
							  }
						  }
					  });
		          } else if ((mChannel.tsUrls != null) && (mChannel.tsUrls.length > 0) && (mPlayerFlag == FLAG_TIMESHIFT)) {
		            final int index = (mChannel.tsIndex + 1) % mChannel.tsUrls.length;
		            mHandler.post(new Runnable() {
		              @Override
					  public void run() {
		                mBuffchangeCount += 1;
		                // As with live sources, the count is 1 here: the next time-shift source is
		                // tried when there is one, else live playback of the same channel.
		                if (mBuffchangeCount < mChannel.tsUrls.length) {
		                  showLiveToast(mContext, mContext.getString(R.string.change_next_ts_sources));
		                  changeTsSource(index);
		                } else {
		                  showLiveToast(mContext, mContext.getString(R.string.timeout_return_live));
		                  changeChannel(mChannel, false);
		                  mBuffchangeCount = 0;
		                }
		              }
		            });
		          }
		          timer.cancel();
		        }
		      }
		      , 1000L, 1000L);
		    }
	}
	/**
	 * Timer of the previous checkIsBuff call, cancelled by the first tick of the next one.
	 */
	private Timer mOldBuffTimer;

	/** 初始化所有 controller */
	private void initController() {
		// Each controller is created once and registered under the name that show, hide and
		// isShowing use elsewhere, so those names must match.
		if (mMenuController == null){
			mMenuController = new MenuController(mContext, this);
			putController("MenuController", mMenuController);
		}
		if (mSeekController == null) {
			mSeekController = new SeekController(mContext, this);
			putController("seekController", mSeekController);
		}
		if (mMainController == null) {
			mMainController = new EpgView(mContext, this);
			mMainController.setListener(this);
			putController("liveMainController", mMainController);
		}
		if (mSettingController == null){
			mSettingController = new SettingController(mContext, this);
			putController("settingController", mSettingController);
		}
		if (mQQController == null){
			mQQController = new QQController(mContext);
			putController("QQController", mQQController);
		}
		if (mTsController == null) {
			mTsController = new TimeShiftController(mContext, this);
			mTsController.setController(this);
			putController("timeShiftController", mTsController);
		}
		if (mWheelEpgController == null) {
			mWheelEpgController = new EpgController(mContext, this);
			mWheelEpgController.setCallback(this);
			putController("wheelEpgController", mWheelEpgController);
		}
	}

	/**
	 * Keys match the preference names read in onResume. Unknown keys are ignored and nothing is
	 * written back, so the next onResume replaces these values with the stored ones.
	 */
	public void setSomeVariate(boolean value, String key) {
		LogUtil.i(TAG, "value = "+ value +",key = " + key);
		switch (key) {
		case "show_live_channel_no":
			isShowChannelNo = value;
			break;
		case "up_down_reverse":
			isReverseUpDown = value;
			break;
		case "left_right_reverse":
			isReverseLeftRight = value;
			break;
		case "auto_change_source":
			isAutoChangeSource = value;
			break;
		default:
			break;
		}
	}

	/**
	 * Reads settings and builds the helpers before INIT_LIVE, because initTask uses mLiveDBHelper
	 * and initLocalChannel checks mDTVHelper. The receivers registered here are released in
	 * onDetached.
	 */
	@Override
	public void onAttached() {
		super.onAttached();
		LogUtil.i(TAG, "onAttached");
		readTipsCount();
		mP2pRetryDefaultCount = SoManagerBridge.getP2pRetryCount();
		mGestureDetector = new GestureDetector(mContext, new GestureListener());
		mScaleSize = PlayerPrefs.getScaleSize(mContext);
		// 初始化设置
		initLiveSetting();
		// 图像填充
		if (mPlayer != null)
			mPlayer.changeScale(mScaleSize);
		// 初始化数据库帮助类
		mLiveDBHelper = MainLiveDBHelper.getInstance(mContext);
		LogUtil.i(TAG, "plugin-->mLiveDBHelper = " + mLiveDBHelper);
		mRecodeHelper = new LiveDbHelper(mContext);
		mDTVHelper = DtvChannelStore.create(mContext);
		initController();
		mHandler.sendEmptyMessage(INIT_LIVE);
		initAndRegisterReceiver();
	}

	/**
	 * Reloads the key-reversal, channel-number and auto-switch settings on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume-->");
		if ("live_diyomate".equals(mUmengChannel)) {
			// 反转上下
			isReverseUpDown = PrefUtil.getBoolean("up_down_reverse", true);
			// 显示频道号
			isShowChannelNo = PrefUtil.getBoolean("show_live_channel_no", true);
		} else {
			// 反转上下
			isReverseUpDown = PrefUtil.getBoolean("up_down_reverse", true);
			// 显示频道号
			isShowChannelNo = PrefUtil.getBoolean("show_live_channel_no", false);
		}
		// 自动换源
		isAutoChangeSource = PrefUtil.getBoolean("auto_change_source", true);
		// 反转左右
		isReverseLeftRight = PrefUtil.getBoolean("left_right_reverse", false);
		// 是否第一次进入
		if (PrefUtil.getBoolean("is_show_bootpage", true)) {
			// On the first run the flag is cleared before anything plays. If INIT_RESULT has not
			// arrived yet, its initArgs sees the cleared flag and starts playback itself; if init
			// already finished, playback or the failure toast starts here.
			PrefUtil.putBoolean("is_show_bootpage", false);
			LogUtil.i(TAG, "onResume-->isInitSuccess = "+isInitSuccess+",isInitData = "+isInitData);
			if (isInitSuccess) {
				// 播放
				startToPlay();
			} else if (isInitData) {
				// 显示初始化数据失败
				showLiveToast(mContext, mContext.getString(R.string.init_live_data_failure));
			}
		} else {
			// 播放
			boolean isInitSoLoad = mVstLivePlayer.isActivityReady();
			LogUtil.i(TAG, "isInitSoLoad = "+isInitSoLoad);
			// Later resumes replay what was on screen only when the activity reports ready: live
			// and playback both restart live on the current channel, and time shift resumes at the
			// stored offset.
			if(isInitSoLoad) {
				hasGetPcCustom = initPcCustom();
				initCustomChannel();
				LogUtil.i(TAG, "mPlayerFlag = " + mPlayerFlag + ",mChannel = " + mChannel);
				if (mPlayerFlag == FLAG_LIVE) {
					changeChannel(mChannel, false);
				} else if (mPlayerFlag == FLAG_PLAYBACK) {
					changeChannel(mChannel, false);
				} else if (mPlayerFlag == FLAG_TIMESHIFT) {
					changeTsPlay(getShiftPosition());
				}
			}
		}
	}

	/**
	 * Cancels the watchdogs, pauses, hides loading, stops the VJPlayer on a pool thread and saves
	 * the position that executePlay will seek back to.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mIsCancelTimer = true;
		LogUtil.i(TAG, "onPause");
		if (mPlayer != null){
			mPlayer.pause();
			// A pending SHOW_LOADING is dropped before HIDE_LOADING hides the loading view, so loading
			// cannot reappear after pause.
			mHandler.removeMessages(SHOW_LOADING);
			LogUtil.i(TAG, "onPause-->HIDE_LOADING");
			mHandler.sendEmptyMessage(HIDE_LOADING);
		}
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				stopVJP2P();
			}
		});

		if (mPlayTime != 0)
			mPlayTime = 0;
		if (mDTVHelper != null) {
			mDTVHelper.stop();
		}
		if (mPlayer != null){
			mSeekPosition = (int) mPlayer.getPosition();
			mPlayer.onPasue();
		}
	}

	/**
	 * Pending messages of both handlers are removed before the databases close and the receivers
	 * are unregistered. The SoManager side exits when the screen was opened from a third party and
	 * otherwise only stops its server.
	 */
	@Override
	public void onDetached() {
		super.onDetached();
		LogUtil.i(TAG, "onDetached isFromThird = " + mIsFromThird);
		hide();
		writeTipsCount();
		mHandler.removeCallbacksAndMessages(null);
		mRecommendHandler.removeCallbacksAndMessages(null);
		mRecodeHelper.close();
		mLiveDBHelper.close();
		unregisterReceiver();
		PopupManager.getInstance().hideAllPops();
		if (mIsFromThird) {
			SoManagerUtil.exit();
		} else {
			SoManagerUtil.stopSoServer();
		}
		if (mPlayAd != null) {
			mPlayAd.close();
			mPlayAd = null;
		}
	}

	/**
	 * Registers this object for the player's four callbacks and builds the content ad, which needs
	 * mPlayer.
	 */
	@Override
	public void setVideoPlayer(VideoView videoPlayer) {
		super.setVideoPlayer(videoPlayer);
		LogUtil.i(TAG, "mPlayer = " + mPlayer);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnInfoListener(this);
		mPlayer.setOnErrorListener(this);
		initProgramAd();
	}

	/**
	 * Called with a vid; mChannel must be set.
	 */
	public void repeatShow(String vid) {
		LogUtil.i(TAG,"vid --- = "+vid+",mVid ---= "+mChannel.vid);
		// Only a vid matching the current channel triggers SHOW_POPUPAD.
		if (TextUtils.equals(mChannel.vid, vid)) {
			mIsRepeatShow = true;
			mHandler.sendMessage(mHandler.obtainMessage(SHOW_POPUPAD, true));
		}
	}

	/**
	 * Setter for mIsRepeatShow; the log line shows the value before the change.
	 */
	public void isRepeatShow(boolean isRepeatShow) {
		LogUtil.i(TAG,"popupadmsg -- mIsRepeatShow = "+mIsRepeatShow);
		mIsRepeatShow = isRepeatShow;
	}

	/**
	 * The manager is created once. Nothing loads without a slot, and a loaded slot is refreshed on
	 * mHandler's thread.
	 */
	private void dynamicShowAds(final boolean isClick) {
		if (mDynamicAdsManager == null)
			mDynamicAdsManager = new DynamicAdsManager(mPlayer, mDynamicAdsInfo);
		if (mDynamicAdsInfo != null) {
			mDynamicAdsManager.load(mDynamicAdsInfo, mChannel, new DynamicAdsManager.DynamicAdsCallback() {
				@Override
				public void onLoaded(LiveChannel channel, final LayoutSlot dynamicAdsInfo) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mDynamicAdsManager.refresh(dynamicAdsInfo, isClick);
						}
					});
				}
			});
		}
	}

	/**
	 * hideBanAndNotice passes null here. Loaded overlays are dropped when the channel changed
	 * while they were loading.
	 */
	@Override
	public void showAds(String filter) {
		if (mAdsManager == null)
			mAdsManager = new AdsManager(mPlayer);
		mAdsManager.load(filter, mChannel, new AdsManager.AdsCallback() {
			@Override
			public void onLoaded(LiveChannel sourceLiveChannel, ArrayList<OverlayItem> items) {
				if (liveChanelEquals(sourceLiveChannel, mChannel)) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mAdsManager.setItems(items);
							mAdsManager.show();
						}
					});
				}
			}
		});
	}

	/**
	 * hideBanAndNotice passes null here.
	 */
	@Override
	public void showNotice(NoticeInfo info) {
		if (mNoticeManager == null)
			mNoticeManager = new NoticeManager(mPlayer);
		mNoticeManager.setNotice(info);
		mNoticeManager.show();
	}

	/**
	 * Only managers that already exist are touched, so nothing is created just to hide it.
	 */
	@Override
	public void hideBanAndNotice() {
		if (mAdsManager != null)
			showAds(null);
		if (mNoticeManager != null)
			showNotice(null);
	}

	 /**
	  * Each value has the form "version#count". A count stored under another version code reads as
	  * 0, and a value without exactly one "#" is ignored.
	  */
	 private void readTipsCount() {
			int version=Utils.getVersionCode(mContext);
			String value=PrefUtil.getString("live_tips");
			if(!TextUtils.isEmpty(value)) {
				String[] codeCount=value.split("#");
				if (codeCount != null && codeCount.length == 2) {
					int versionCode=0;
					try {
						versionCode = Integer.parseInt(codeCount[0]);
						mShowLiveTipsCount = Integer.parseInt(codeCount[1]);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					if (version != versionCode) {
						mShowLiveTipsCount = 0;
					}
				}
			}
			value=PrefUtil.getString("live_epg_tips");
			if(!TextUtils.isEmpty(value)) {
				String[] codeCount=value.split("#");
				if (codeCount != null && codeCount.length == 2) {
					int versionCode=0;
					try {
						versionCode = Integer.parseInt(codeCount[0]);
						mShowLiveEpgTipsCount = Integer.parseInt(codeCount[1]);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					if (version != versionCode) {
						mShowLiveEpgTipsCount = 0;
					}
				}
			}


		}
	 /**
	  * Stores each count plus one under the current version code, only for tips flagged as shown.
	  */
	 private void writeTipsCount() {
			int version = Utils.getVersionCode(mContext);
			if (isShowTips) {
				mShowLiveTipsCount+=1;
				PrefUtil.putString("live_tips", version + "#" + mShowLiveTipsCount);
			}
			if (isShowEpgTips) {
				mShowLiveEpgTipsCount+=1;
				PrefUtil.putString("live_epg_tips", version + "#" + mShowLiveEpgTipsCount);
			}
	 }

	/**
	 * Checks run in order and the first match consumes the key: reversed left/right, long press of
	 * centre or enter, release of a confirm key, then first presses, which are handled only once a
	 * channel has started.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		LogUtil.i(TAG, "xwkey-->LiveControllerManager-->dispatchKeyEvent");
		final int keyCode = event.getKeyCode();
		final int act = event.getAction();
		LogUtil.i(TAG, "action-->"+act);
		final boolean isFirstDown = (event.getRepeatCount() == 0 && event
				.getAction() == KeyEvent.ACTION_DOWN);
		boolean isNum = isNumKey(keyCode);

		// With left and right reversed, the activity handles these keys on every press, repeats
		// included.
		if(isReverseLeftRight && event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)){
			((VstLiveActivity)mContext).handleLeftRightKey(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
			return true;
		}
		
		if(event.isLongPress() && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)){
			show("MenuController");
			MobclickAgent.onEvent(mContext, "30param_live_count", "直播设置菜单");
			return true;
		}
		
		// Releasing a confirm key clicks a visible popup ad; otherwise it opens the channel list
		// with the clock and, while under the limit, the EPG tip.
		if(event.getRepeatCount() == 0 && isConfirmKey(event.getKeyCode()) && event.getAction() == KeyEvent.ACTION_UP){
			mIsFristShowOkNotice = false;
			removeWelcome();
			PopupWindow popupWindow = PopupAdManager.getInstance(mContext).getPopupWindow();
			if(popupWindow!=null&&popupWindow.isShowing()){
				PopupAdManager.getInstance(mContext).handleAdClick();
				return true;
			}
			mHandler.sendEmptyMessage(SHOW_TIME);
			mMainController.setAutoHideTime(10*1000);
			if(mShowLiveEpgTipsCount < MAX_SHOW_TIP_TIME){
				mHandler.sendEmptyMessageDelayed(SHOW_LIVE_EPG_TIPS, 1000);
			}
			LogUtil.i(TAG, "hasGetPcCustom = "+hasGetPcCustom);
			if(hasGetPcCustom)
				mMainController.loadPushTypes();
			else
				mMainController.loadRootTypes();
			show("liveMainController", -1);
			MobclickAgent.onEvent(mContext, "30param_live_count", "直播频道列表");
			return true;
		}
		
		if(!isFirstDown || !isInitPlayer)
			return super.dispatchKeyEvent(event);

		// Number keys pick channels only while a "频道" channel is playing.
		if(mChannel!= null && "频道".equals(mChannel.source) && isNum){
			handlerNumKey(keyCode);
			return true;
		}
		
		// Left and right open the seek bar in playback; elsewhere they open time shift unless
		// mUmengChannel holds the excluded value. The key is consumed either way.
		if (!isReverseLeftRight && AppConfig.timeShiftEnabled && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
			if (mPlayerFlag == FLAG_PLAYBACK) {
				show("seekController");
			} else if (!"live_singleskyworth".equals(mUmengChannel)) {
				show("timeShiftController", -1);
				MobclickAgent.onEvent(mContext, "30param_live_count", "直播时移");
			}

			return true;
		}
		// Up in playback opens the seek bar; otherwise it steps the channel or opens the wheel
		// EPG, and the key is remembered for automatic skips.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (mPlayerFlag == FLAG_PLAYBACK) {
				show("seekController");
			} else {
				mLastChangeKey = keyCode;
				changeChannelUpOrDown(keyCode);
			}
			return true;
		}
		// Down steps channels only in live. In time shift it reopens the time-shift controller,
		// and in playback it is consumed with no action.
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (mPlayerFlag == FLAG_LIVE){
				mLastChangeKey = keyCode;
				changeChannelUpOrDown(keyCode);
			}
			else if (mPlayerFlag == FLAG_TIMESHIFT && AppConfig.timeShiftEnabled
					&& !"live_singleskyworth".equals(mUmengChannel)) {
				show("timeShiftController", -1);
			}
			return true;
		}
		if(keyCode == KeyEvent.KEYCODE_MENU){
			show("MenuController");
			MobclickAgent.onEvent(mContext, "30param_live_count", "直播设置菜单");
			return true;
		}
		// Back closes, in order: the interaction ad, the settings page, or any open controller;
		// failing those it returns from time shift or playback to live. On live with nothing open,
		// the superclass handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mPlayAd != null) {
				mPlayAd.close();
				mPlayAd = null;
				return true;
			}
			if(isShowing("settingController") && null != mSettingController && mSettingController.isSettingShown()){
				return mSettingController.handleKeyEvent(event);
			}
			else if (isShowing()) {
				hide();
				LogUtil.i(TAG, "hide---------------->");
				return true;
			}
			else if (mPlayerFlag != FLAG_LIVE) {
				//从时移或回看退回到直播
				changeChannel(mChannel, false);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Every touch is consumed; GestureListener decides what a tap or fling does.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(null != mGestureDetector)
			mGestureDetector.onTouchEvent(ev);
		return true;
	}

	/**
	 * Each digit re-arms HANDLE_KEY_NUM for one second, so it fires one second after the last digit.
	 * At most four digits are kept: pressing 1,2,3,4,5 shows "1234".
	 */
	private void handlerNumKey(int keyCode){
		if(PopupManager.getInstance().initTextPop(mContext) == null)
			return;
		mHandler.removeMessages(HANDLE_KEY_NUM);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLE_KEY_NUM), 1000);
		// key codes 7..16 are the digits 0..9
		if(mKeyNumString.length() < 4)
			mKeyNumString = mKeyNumString + String.valueOf(keyCode - KeyEvent.KEYCODE_0);
		PopupManager.getInstance().setTextPop(mKeyNumString).showTextPop(mAnchorView);
	}

	/**
	 * Drops EPG requests still waiting on the live_epg thread.
	 */
	public void clearTask(){
		mTaskHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Pushes a pending time-shift tip ten seconds further back; does nothing when no tip is
	 * pending.
	 */
	public void resendTsTip(){
		if(mHandler.hasMessages(SHOW_TS_TIP)){
			removeAndSendMessagesDelayed(SHOW_TS_TIP, 10000);
		}
	}
	
	/**
	 * 判断编辑频道面板和编辑自定义频道面板是否显示
	 */
	private boolean isEditPopShowing() {
		return (mEditChannelPop != null && mEditChannelPop.isShowing()) || 
					(mEditCustomPop != null && mEditCustomPop.isShowing());
	}

	/**
	 * While a controller or edit panel is up, it tries again in ten seconds. The time-shift
	 * controller tip appears the first three times overall (a preference counter) and once per
	 * instance; after that the activity's own tip shows if enabled. Either tip is hidden ten
	 * seconds later.
	 */
	private void showTsTip(){
		boolean showing = isShowing();
		LogUtil.i(TAG, "big--showTsTip = " + showing);
		if(!showing && !isEditPopShowing()){
			if(!isShowing("timeShiftController") && mChannel.tsUrls != null && mChannel.tsUrls.length > 0
					&& !"live_singleskyworth".equals(Utils.getUmengChannel(mContext))){
				int count = PrefUtil.readInt("liveNewTsTip");
				LogUtil.i(TAG, "big--showTsTip count-->" + count);
				if(count < 3 && !hasShowTip){
					show("timeShiftController", -1);
					PrefUtil.putInt("liveNewTsTip", count + 1);
					mTsController.showTsTip();
					hasShowTip = true;
				}else if(AppConfig.tsTipEnabled){
					((VstLiveActivity)mContext).showTsTip();
				}
				mHandler.sendEmptyMessageDelayed(HIDE_TS_TIP, 10000);
			}
			return;
		}
		mHandler.sendEmptyMessageDelayed(SHOW_TS_TIP, 10000);
	}
	
	public boolean isDataInit(){
		return isInitData;
	}
	
	/**
	 * Two channels match by vid; null on either side never matches.
	 */
	private boolean liveChanelEquals(LiveChannel c1, LiveChannel c2){
		if(c1 == null || c2 == null)
			return false;
		if(c1.vid.equals(c2.vid))
			return true;
		return false;
	}
	/**
	 * Requests a day's programmes only when none are cached. The task goes to the front of the
	 * live_epg queue, so the latest request runs before older prefetches.
	 */
	public void requestEpgInfo(LiveChannel channel, String epgDate) {
		if(AppConfig.isEpgRequestDisabled())
			return;
		ArrayList<Epg> epgsByDate =  getEpgsByDate(channel, epgDate);
		if(epgsByDate==null){
			LogUtil.i(TAG,"name"+channel.name+","+"epgsByDate = null");
			mTaskHandler.postAtFrontOfQueue(EpgManager.getInstance(mContext, mHandler).createRequestTask(channel, epgDate));
		}
	}
	/**
	 * Refreshes the open programme window with the current and next programmes.
	 */
	private void setEpgWindowText(){
		if(mChannel!=null && PopupManager.getInstance().isProgramShowing()){
			Epg curEpg = peekCurrentEpg(mChannel);
			Epg nextEpg =  peekNextEpg(mChannel);
			PopupManager.getInstance().setUseSecond(isLoadAdFinish);
			PopupManager.getInstance().updateProgramInfo(curEpg, nextEpg);
		}
	}
	
	/**
	 * Requests the day only when no programme is found for the given time.
	 */
	private void getEpgInfo(LiveChannel channel, String date, long time) {
		Epg epg = peekCurrentEpg(channel, date, time);
		if(epg == null)
			requestEpgInfo(channel, date);
		
	}

	/**
	 * The channel travels with NOTIFY_EPG, which is sent five seconds after the request.
	 */
	public void getCurrentEpg(){
		mCurrentLiveEpg = peekCurrentEpg(mChannel);
		if(mCurrentLiveEpg == null){
			LogUtil.i(TAG, "getCurrentEpg-->mCurrentLiveEpg ==null");
			Long time = ServerTime.getTime(mContext);
			String epgDate = DAY_FORMAT.format(new Date(time));
			requestEpgInfo(mChannel, epgDate);
			Message m = mHandler.obtainMessage(NOTIFY_EPG);
			m.obj = mChannel;
			mHandler.sendMessageDelayed(m, 5000);
		}
	}
	
	/**
	 * All EPG reads go through the EpgManager instance, which is given mHandler.
	 */
	public ArrayList<Epg> getEpgsByDate(LiveChannel channel,String date) {
		return EpgManager.getInstance(mContext, mHandler).getEpgsByDate(channel, date);
	}
	
	/**
	 * 获取当前时间的节目单
	 */
	public Epg peekCurrentEpg(LiveChannel channel) {
		return EpgManager.getInstance(mContext, mHandler).peekCurrentEpg(channel);
	}
	
	/**
	 * 根据指定时间获取节目单
	 */
	public Epg peekCurrentEpg(LiveChannel channel, String date, long time) {
		return EpgManager.getInstance(mContext, mHandler).peekCurrentEpg(channel, date, time);
	}
	
	public Epg peekNextEpg(LiveChannel channel) {
		return EpgManager.getInstance(mContext, mHandler).peekNextEpg(channel);
	}
	
	
	public Epg getEpgByTime(long time,LiveChannel channel){
		return EpgManager.getInstance(mContext, mHandler).getEpgByTime(time, channel);
	}
	
	/**
	 * Programme set by getCurrentEpg or by choosing a past programme; each channel change clears
	 * it.
	 */
	public Epg getLiveEpg(){
		return mCurrentLiveEpg;
	}
	
	/**
	 * Returns -1 unless the start-channel setting is on; then it returns the id from
	 * SoManagerBridge.
	 */
	private int getStartChannelVid() {
		if(PrefUtil.getBoolean("enable_start_channel", false))
			return SoManagerBridge.getLivePlayId();
		return -1;
	}
	
	/**
	 * Uses the configured start channel when it is positive and auto test is off. Otherwise it
	 * uses the first row of the play records, or "10001" when there is no row, the query fails or
	 * no helper exists. The cursor is closed on every path.
	 */
	private String getLastPlayVid() {
		String vid ;
		// 检查有没有设置开机启动播放某个直播频道
		int lastVid = getStartChannelVid();
		LogUtil.i(TAG, "lastVid = " + lastVid);
		if (!ENABLE_AUTO_TEST_SOURCE && lastVid > 0) {
			vid = "" + lastVid;
			return vid;
		}
		// 没有设置就播放数据库里上一次播放的频道
		Cursor cursor = null;
		if (mRecodeHelper != null)
			try {
				cursor = mRecodeHelper.queryRecodes();
				if (cursor != null && cursor.moveToNext()) {
					vid = cursor.getString(cursor.getColumnIndex("vid"));
					return vid;
				} else {
					vid = "10001";
					return vid;
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
				vid = "10001";
				return vid;
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		return "10001";
	}

	/**
	 * Picks mChannel and mType in this order: a vid from the arguments, then a saved or passed
	 * type id, then the last played channel. Any Throwable is logged, so startup goes on.
	 */
	private void initArgs() {
		try {
			checkLastPlayTimeRecord();
			String vid = null ;
			int typeId = PrefUtil.getInt(LAST_CHANNEL_TYPE_ID, -1);
			// The favorites setting overrides the saved type, and a typeId in the bundle overrides
			// both.
			if(PrefUtil.getBoolean("enter_live_fav", false))
				typeId = TYPE_FAV_ID;
			if(mBundle != null){
				vid = mBundle.getString("vid");
				LogUtil.i(TAG, "vid = " + vid);
				mIsFromThird = mBundle.getBoolean("isFromThird", false);
				typeId = mBundle.getInt("typeId", typeId);
				mPushUrl = mBundle.getString("pushUrl");
			}
			if(ENABLE_AUTO_TEST_SOURCE) {
				printTestLog("------------开始测试----系统时间:"+new Date(ServerTime.getTime(mContext)).toLocaleString()+"-------model:"+Build.MODEL+"------------");
				typeId = -1;
			}
			// A configured start channel makes the saved type be ignored.
			if(!ENABLE_AUTO_TEST_SOURCE && getStartChannelVid() > 0)
				typeId = -1;
			LogUtil.i(TAG, "result = vid = " + vid);
			if(vid != null) {
				mChannel = getChannelByVidOrNum(vid);
				if(mChannel == null) {
					ArrayList<LiveChannel> channels = getChannelsByType(mType);
					if(channels != null && channels.size() > 0) {
						mChannel = channels.get(0);
					}
				}
			}else if(typeId != -1){
				// Only types from the saved root source are searched; if the id is not among them,
				// mType stays as it was.
				ArrayList<LiveType> types = new ArrayList<LiveType>();
				String fromTag = PrefUtil.getString(TYPE_ROOT_FROM, "频道");
				int i,s = mAllTypes.size();
				for(i = 0;i < s; i ++){
					LiveType type = mAllTypes.get(i);
					if(type.source.equals(fromTag))
						types.add(type);
				}
				if((i = types.size()) > 0){
					for(int idx = 0; idx < i; idx ++){
						if(types.get(idx).id == typeId){
							mType = types.get(idx);
							break;
						}
					}
				}
				LogUtil.i(TAG, "initArgs mytype-->" + mType.name);
				
				ArrayList<LiveChannel> channels = getChannelsByType(mType);
				
				if(channels != null && channels.size() > 0) {
					vid = getLastPlayVid();
					LogUtil.i(TAG, "vid = " + vid);
					if(vid != null) {
						mChannel = getChannelByVidOrNum(vid, fromTag);
						// The last played channel is kept only when it belongs to the chosen type;
						// otherwise the type's first channel plays.
						if(mChannel == null || (mChannel != null && !channels.contains(mChannel)) ) {
							mChannel = channels.get(0);
						}
					}
				}else{
					// A type with no channels falls back to ALL_TYPE and the last played channel.
					mType = ALL_TYPE;
					vid = getLastPlayVid();
					LogUtil.i(TAG, "vid = " + vid);
					mChannel = getChannelByVidOrNum(vid);
					if(mChannel == null) {
						ArrayList<LiveChannel> allChannels = getChannelsByType(mType);
						if(allChannels != null && allChannels.size() > 0) {
							mChannel = allChannels.get(0);
						}
					}
				}
			}else{
				vid = getLastPlayVid();
				LogUtil.i(TAG, "vid = " + vid);
				if(vid != null) {
					mChannel = getChannelByVidOrNum(vid);
					if(mChannel == null) {
						ArrayList<LiveChannel> channels = getChannelsByType(mType);
						if(channels != null && channels.size() > 0) {
							mChannel = channels.get(0);
						}
					}
				}
			}
			
			// Last resort: the first channel of ALL_TYPE, if there is one.
			if(mChannel == null){
				setChannelToFirst(ALL_TYPE);
			}
			// While the boot page flag is still true, onResume starts playback instead.
			if(!PrefUtil.getBoolean("is_show_bootpage", true))
				startToPlay();
		} catch (Throwable e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	/**
	 * Leaves mChannel and mType unchanged when the type has no channels.
	 */
	private void setChannelToFirst(LiveType type){
		ArrayList<LiveChannel> channels = getChannelsByType(type);
		if(channels != null && channels.size() > 0) {
			LogUtil.i(TAG, "setChannelToFirst "+type);
			mChannel = channels.get(0);
			mType = type;
		}
	}
	
	public boolean isFromThird(){
		return mIsFromThird;
	}


	/**
	 * Needs a channel and a ready activity. It reloads pushed and custom channels and plays; on
	 * the first start it also queues the guide two seconds later.
	 */
	public void startToPlay(){
		boolean playerCreated = this.mVstLivePlayer.isActivityReady();
		
		if(mChannel != null && playerCreated){
			hasGetPcCustom = initPcCustom();
			initCustomChannel();

			changeChannel(mChannel, false);
			if(!isInitPlayer){
				isInitPlayer = true;
				mHandler.postDelayed(new Runnable(){
					@Override
					public void run(){
						mHandler.sendEmptyMessage(MSG_SHOW_GUIDE);
					}
				}, 2000);
			}

			if(mShowLiveTipsCount < MAX_SHOW_TIP_TIME)
				mHandler.sendEmptyMessageDelayed(SHOW_LIVE_TIPS, 2000);
		}
	}

	/**
	 * Falls back to ALL_TYPE when the current "频道" type is hidden, or when the current channel is
	 * hidden inside it.
	 */
	public void refreshMyFav() {
		if(mType == null || mChannel == null || mRecodeHelper == null) return;
		if(!"频道".equals(mType.source)) return;
		ArrayList<Integer> types = getHideTypes();
		if(types != null && types.contains(mType.id)) {
			mType = ALL_TYPE;
			return;
		}
		ArrayList<String> needRemoves = mRecodeHelper.getHiddenVids(mType.id);
		if(needRemoves != null && needRemoves.contains(mChannel.vid) ) {
			mType = ALL_TYPE;
			return;
		}
	}
	private boolean initData() {
		boolean ok =  initLocalChannel();
		LogUtil.i(TAG, "initData-->result = " + ok);
		if(!ok) return ok;
		
		return ok;
	}


    /**
     * Tries up to three times, but only exceptions lead to another try: empty channels or types
     * return false at once. The finally block closes mLiveDBHelper after every attempt, including
     * the successful one.
     */
    private boolean initLocalChannel() {
        CUSTOM_TYPE.mActive = true;
        LogUtil.i(TAG, "plugin-->initLocalChannel-->");
        for (int i = 0; i < 3; i++) {
            try {
                boolean isInit = mLiveDBHelper.init();
                LogUtil.i(TAG, "plugin-->mLiveDBHelper.init()-->" + isInit);
                if (isInit) {
                    ArrayList<LiveChannel> localChannels = mLiveDBHelper.getLocalChannels();
                    LogUtil.i(TAG, "plugin-->localChannels == null-->" + (localChannels == null));
                    if (localChannels == null || localChannels.size() <= 0) {
                        return false;
                    }

                    for (LiveChannel ch : localChannels) {
                        // Channels that fail the area check go to mHideChannels, which
                        // isShowChannel filters out. The others get ALL_TYPE in front of their
                        // types unless hideInAll is set.
                        if (!checkChannelArea(ch)) {
                            mHideChannels.add(ch);
                        } else {

                            ArrayList<LiveType> tempalltypes = new ArrayList<>();
                            tempalltypes.addAll(ch.types);
                            ch.types.clear();
                            if (!ch.hideInAll) {
                                ch.types.add(LiveControllerManager.ALL_TYPE);
                            }
                            ch.types.addAll(tempalltypes);
                        }
                    }
                    ArrayList<LiveType> localTypes = mLiveDBHelper.getChannelTypes();
                    LogUtil.i(TAG, "plugin-->localTypes-->" + localTypes);
                    if (localTypes == null || localTypes.size() <= 0) {
                        return false;
                    }

                    initRecode(localChannels);

                    mAllChannels.addAll(localChannels);
                    // DTV_TYPE is added before the sorting below, so it stays first.
                    if (mDTVHelper != null) {
                        mAllTypes.add(DTV_TYPE);
                    }
                    // Default order: favorites, hot, all, province, the database types, then
                    // custom when enabled. A built-in type is left out when SoManagerBridge hides
                    // its category.
                    ArrayList<LiveType> tempTypes = new ArrayList<>();
                    addIfNotHide(FAV_TYPE, tempTypes);
                    addIfNotHide(HOT_TYPE, tempTypes);
                    addIfNotHide(ALL_TYPE, tempTypes);
                    addIfNotHide(CITY_TYPE, tempTypes);
                    tempTypes.addAll(localTypes);
                    if (AppConfig.customEnabled) {
                        addIfNotHide(CUSTOM_TYPE, tempTypes);
                    }

                    // Names in categorySort move to the front in that order and the rest keep
                    // theirs: sort [B, A] on types [X, A, B] gives [B, A, X]. Sort names that
                    // match no type are skipped.
                    ArrayList<String> categorySort = SoManagerBridge.getCategorySort();
                    if (categorySort != null && categorySort.size() > 0) {

                        //先添加在这之前的那些置顶的tag
                        ArrayList<LiveType> remainTypes = new ArrayList<>();
                        Map<String, LiveType> categoryMap = new HashMap<>();
                        for (int i1 = 0; i1 < tempTypes.size(); i1++) {
                            LiveType tp = tempTypes.get(i1);
                            if (categorySort.contains(tp.name)) {
                                categoryMap.put(tp.name, tp);
                            } else {
                                remainTypes.add(tp);
                            }
                        }
                        for (int i1 = 0; i1 < categorySort.size(); i1++) {
                            String category = categorySort.get(i1);
                            LiveType tp = categoryMap.get(category);
                            if (tp != null) {
                                mAllTypes.add(tp);
                            }
                        }
                        mAllTypes.addAll(remainTypes);
                    } else {
                        mAllTypes.addAll(tempTypes);
                    }
                    // Fetches hot vids over the network on this pool thread before reporting
                    // success.
                    getHotVidFromNet();
                    LogUtil.i(TAG, "plugin-->initLocalChannel-->true");
                    return true;
                }
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                mLiveDBHelper.close();
            }
        }
        return false;
    }

    /**
     * A null type or list adds nothing.
     */
    private void addIfNotHide(LiveType type, ArrayList<LiveType> list) {
        if (type != null && list != null) {
            if (!SoManagerBridge.isHideCategory(type.id)) {
                list.add(type);
            }
        }
    }

    /**
     * Reads a cached map of channel key to day key to programmes; a read error yields null. Days
     * more than seven days before today's midnight are removed: with today as D, day D-8 goes and
     * D-7 stays.
     */
    private HashMap<String, HashMap<String, ArrayList<Epg>>> readLocalEpgFile(String path) {
        HashMap<String, HashMap<String, ArrayList<Epg>>> epgs = null;
        try {
            epgs = (HashMap<String, HashMap<String, ArrayList<Epg>>>) ObjectCacheUtil.readObject(path);
        } catch (Exception e) {
        }

        if (epgs != null) {
            try {
                // Formatting and reparsing the current time gives today's midnight in DAY_FORMAT's
                // zone.
                long currentTime = DAY_FORMAT.parse(DAY_FORMAT.format(new Date(ServerTime.getTime(mContext)))).getTime();

                // drop the days that are more than a week old
                for (String key : epgs.keySet()) {
                    HashMap<String, ArrayList<Epg>> epgsByDay = epgs.get(key);
                    if (epgsByDay != null) {
                        Iterator<String> it = epgsByDay.keySet().iterator();
                        ArrayList<String> oldEpgDays = new ArrayList<>();
                        while (it.hasNext()) {
                            String dayTemp = it.next();
                            if (currentTime - DAY_FORMAT.parse(dayTemp).getTime() > 7 * 24 * 60 * 60 * 1000) {
                                oldEpgDays.add(dayTemp);
                            }
                        }
                        if (!oldEpgDays.isEmpty()) {
                            for (String s : oldEpgDays) {
                                if (epgsByDay.containsKey(s)) {
                                    epgsByDay.remove(s);
                                }
                            }
                        }
                    }
                }
            } catch (Throwable exception) {
                ThrowableExtension.printStackTrace(exception);
            }
        }
        return epgs;
    }

    /**
     * Copies the favorite flag from the play records onto matching channels; channels with no
     * record keep theirs.
     */
    private void initRecode(ArrayList<LiveChannel> localChannels) {

        HashMap<String, Boolean> recodeMap = new HashMap<>();
        Cursor cursor = mRecodeHelper.queryFavorites();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String vid = cursor.getString(cursor.getColumnIndex("vid"));
                int isFavRes = cursor.getInt(cursor.getColumnIndex("favorite"));
                boolean isFav = isFavRes == 1 ? true : false;
                recodeMap.put(vid, isFav);
            }
            cursor.close();
        }

        for (int i = 0, len = localChannels.size(); i < len; i++) {
            LiveChannel channel = localChannels.get(i);

            LogUtil.i("Robin", channel.name + "  /  " + Arrays.toString(channel.urls));
            // Matched entries are removed, so the loop can stop as soon as every recorded vid has
            // been applied. Channels with no record keep their current favorite.
            if (recodeMap.containsKey(channel.vid)) {
                channel.favorite = recodeMap.remove(channel.vid);
            }
            if (recodeMap.isEmpty()) {
                break;
            }
        }
    }


    /**
     * Replaces every pushed channel and type with those in the JSON from SoManagerUtil. It returns
     * false only for an empty string or a tvnum of 0. Past that point it returns true even when
     * parsing throws, with the old pushed items already removed.
     */
    private boolean initPcCustom() {
        String pccustom = SoManagerUtil.getLivePcCustom();
        LogUtil.i(TAG, "wifi-->pccustom=" + pccustom);
        if (TextUtils.isEmpty(pccustom)) {
            return false;
        }
        try {
            JSONObject pccustomObject = new JSONObject(pccustom);
            int tvnum = pccustomObject != null ? pccustomObject.optInt("tvnum", 0) : 0;
            if (tvnum == 0) {
                return false;
            }
            // A pushed channel on screen is swapped for the first channel of ALL_TYPE before the
            // old pushed entries go.
            if (mChannel != null && mChannel.isPcChannel) {
                setChannelToFirst(LiveControllerManager.ALL_TYPE);
                changeChannel(mChannel);
            }

            Iterator<LiveType> typeIterator = mAllTypes.iterator();
            if (typeIterator != null) {
                while (typeIterator.hasNext()) {
                    LiveType type = typeIterator.next();
                    if (type.mIsPcCustom) {
                        typeIterator.remove();
                    }
                }
            }

            Iterator<LiveChannel> channelIterator = mAllChannels.iterator();
            if (channelIterator != null) {
                while (channelIterator.hasNext()) {
                    LiveChannel channel = channelIterator.next();
                    if (channel.isPcChannel) {
                        channelIterator.remove();
                    }
                }
            }

            JSONArray typearray = pccustomObject.getJSONArray("type");
            ArrayList<LiveType> types = new ArrayList<LiveType>();
            ArrayMap<String, LiveType> typemaps = new ArrayMap<>();
            for (int i = 0, len = typearray.length(); i < len; i++) {
                JSONObject type = typearray.getJSONObject(i);
                String id = type.getString("id");
                String name = type.getString("name");
                String shortName = type.optString("short_name");

                // The default category name is shown as "WIFI传源".
                if ("默认分类".equals(name)) {
                    name = "WIFI传源";
                }
                if (TextUtils.isEmpty(shortName)) {
                    shortName = name;
                }
                LogUtil.i(TAG, "wifi-->id = " + id + ",name = " + name);
                int liveid = -1;
                try {
                    // A non-numeric type id becomes -1.
                    liveid = Integer.parseInt(id);
                } catch (NumberFormatException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                LogUtil.i(TAG, "wifi-->liveId = " + liveid);
                LiveType livetype = new LiveType("频道", liveid, name, shortName);
                livetype.mIsPcCustom = true;
                types.add(livetype);
                typemaps.put(id, livetype);
            }
            JSONArray livearray = pccustomObject.getJSONArray("live");
            ArrayList<LiveChannel> lives = new ArrayList<LiveChannel>();
            for (int i = 0, len = livearray.length(); i < len; i++) {
                JSONObject live = livearray.getJSONObject(i);
                String id = live.getString("id");
                String num = live.optString("num");
                String name = live.getString("name");
                String urllist = live.optString("urllist");
                String itemIds = live.optString("itemid");
                String show = live.optString("show");
                boolean collection = live.has("collection") ? live.optBoolean("collection") : false;
                LogUtil.i(TAG, "wifi-->show =" + show +
                        ",num = " + num +
                        ",name = " + name
                        + ",urllist = " + urllist
                        + ",itemid = " + itemIds
                        + ",vid = " + id);
                if (urllist != null && itemIds != null) {
                    // itemid holds comma-separated type ids, each looked up in typemaps.
                    String[] ids = itemIds.split(",");
                    LiveChannel channel = new LiveChannel();
                    channel.vid = id;
                    channel.source = "频道";
                    try {
                        channel.number = NumberUtil.parse(num);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        channel.number = -1;
                    }
                    channel.name = name;
                    channel.favorite = collection;
                    // urllist holds the sources, separated by "#".
                    channel.urls = urllist.split("#");
                    channel.types = new ArrayList<LiveType>();
                    channel.show = show;
                    channel.isPcChannel = true;
                    // Pushed channels stay out of ALL_TYPE and appear only under their pushed
                    // types.
                    channel.hideInAll = true;
                    LogUtil.i(TAG, "channel.mName = " + name + ",channel.urls = " + channel.urls
                            + ",channel.types = " + channel.types + ",channel.show = " + channel.show);
                    for (int j = 0, length = ids.length; j < length; j++) {
                        LiveType tp = typemaps.get(ids[j]);
                        channel.types.add(tp);
                    }
                    lives.add(channel);
                }


            }

            mAllChannels.addAll(lives);
            mAllTypes.addAll(types);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return true;
    }

    /**
     * Moves LOCAL_TYPE onto the channels whose vids the local test JSON lists. The type is added
     * to mAllTypes only when some channel matched, and an empty list leaves earlier assignments as
     * they were.
     */
    private void initLocalTest() {
        String localtest = SoManagerBridge.getLocalTest();
        LogUtil.i(TAG, "init local test= " + localtest);
        if (!TextUtils.isEmpty(localtest)) {
            try {
                JSONObject localobject = new JSONObject(localtest);
                ArrayList<String> vids = new ArrayList<String>();
                boolean add = false;
                JSONArray jarray = localobject.getJSONArray("data");
                for (int i = 0, len = jarray.length(); i < len; i++) {
                    JSONObject temp = jarray.getJSONObject(i);
                    String id = temp.getString("id");
                    vids.add(id);
                    LogUtil.i(TAG, "local-->test vid = " + id);
                }
                if (vids != null && vids.size() > 0) {
                    Iterator<LiveType> typeIterator = mAllTypes.iterator();
                    if (typeIterator != null) {
                        while (typeIterator.hasNext()) {
                            LiveType type = typeIterator.next();
                            if (type == LiveControllerManager.LOCAL_TYPE) {
                                typeIterator.remove();
                            }
                        }
                    }
                    Iterator<LiveChannel> channelIterator = mAllChannels.iterator();
                    if (channelIterator != null) {
                        while (channelIterator.hasNext()) {
                            LiveChannel channel = channelIterator.next();
                            if (channel.types != null && channel.types.contains(LiveControllerManager.LOCAL_TYPE)) {
                                channel.types.remove(LiveControllerManager.LOCAL_TYPE);
                            }
                        }
                    }
                    Iterator<LiveChannel> testIterator = mAllChannels.iterator();
                    if (testIterator != null) {
                        while (testIterator.hasNext()) {
                            LiveChannel next = testIterator.next();
                            if (vids.contains(next.vid) && next.types != null) {
                                LogUtil.i(TAG, "local-->test vid = " + next.vid + " name = " + next.name);
                                next.types.add(LiveControllerManager.LOCAL_TYPE);
                                add = true;
                            }
                        }
                    }

                }
                if (add) {
                    mAllTypes.add(LiveControllerManager.LOCAL_TYPE);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Reloads custom channels from SoManagerBridge's JSON. When custom channels are off or the
     * JSON is empty, it sets the count to 0 and returns false; on later calls the old custom
     * channels have already been removed by then.
     */
    private boolean initCustomChannel() {

        if (!AppConfig.customEnabled) {
            mCustomChannelCount = 0;
            return false;
        }
        if (!mIsFirstInitCustom) {
            Iterator<LiveChannel> it = mAllChannels.iterator();
            List<LiveChannel> deleteList = new ArrayList<>();
            if (it != null) {
                while (it.hasNext()) {
                    LiveChannel next = it.next();
                    if (next.types.contains(LiveControllerManager.CUSTOM_TYPE)) {
                        next.types.remove(LiveControllerManager.CUSTOM_TYPE);
                        deleteList.add(next);
                    }
                }
            }
            mAllChannels.removeAll(deleteList);
        }
        mIsFirstInitCustom = false;
        String share = SoManagerBridge.getLocalShareJson();
        LogUtil.i(TAG, "custom share =" + share);
        LogUtil.i("casey", "custom share =" + share);
        if (!TextUtils.isEmpty(share)) {
            try {
                JSONObject custom = new JSONObject(share);
                JSONArray livearray = custom.getJSONArray("live");
                ArrayList<LiveChannel> lives = new ArrayList<LiveChannel>();
                for (int i = 0, len = livearray.length(); i < len; i++) {
                    JSONObject live = livearray.getJSONObject(i);
                    String id = live.getString("id");
                    String num = live.optString("num");
                    String name = live.getString("name");
                    String urllist = live.optString("urllist");
                    String show = live.optString("show");
                    boolean collection;
                    if (live.has("collection")) {
                        collection = live.getBoolean("collection");
                    } else {
                        collection = false;
                    }
                    LogUtil.i(TAG, "share-->show =" + show +
                            ",num = " + num +
                            ",name = " + name
                            + ",urllist = " + urllist
                            + ",vid = " + id);
                    if (urllist != null) {
                        LiveChannel channel = new LiveChannel();
                        channel.vid = id;
                        channel.source = "频道";
                        channel.favorite = collection;
                        // A parse failure gives -1, so after the offset below "5" becomes 8005 and
                        // an unreadable number becomes 7999.
                        try {
                            channel.number = NumberUtil.parse(num);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            channel.number = -1;
                        }
                        // custom channels are numbered after the regular ones
                        channel.number += 8000;
                        channel.name = name;
                        channel.urls = urllist.split("#");
                        channel.types = new ArrayList<LiveType>();
                        channel.show = show;
                        channel.isLocalChannel = true;
                        channel.hideInAll = true;
                        LogUtil.i(TAG, "channel.mName = " + name + ",channel.urls = " + channel.urls
                                + ",channel.types = " + channel.types + ",channel.show = " + channel.show);
                        // Each custom channel belongs only to CUSTOM_TYPE.
                        channel.types.add(LiveControllerManager.CUSTOM_TYPE);
                        lives.add(channel);
                    }
                }
                mAllChannels.addAll(lives);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            mCustomChannelCount = 0;
            return false;
        }
        // Recounts so getCustomChannelCount reflects the reload.
        getCustomChannelCount(true);
        return true;
    }

    /**
     * Removes channels and types whose source is "网络".
     */
    private void clearNetChannel() {
        if (mAllChannels != null) {
            ArrayList<LiveChannel> removeList = new ArrayList<>();
            for (LiveChannel chan : mAllChannels) {
                if (chan.source.equals("网络")) {
                    removeList.add(chan);
                }
            }
            mAllChannels.removeAll(removeList);
        }
        if (mAllTypes != null) {
            ArrayList<LiveType> removeList = new ArrayList<>();
            for (LiveType type : mAllTypes) {
                if (type.source.equals("网络")) {
                    removeList.add(type);
                }
            }
            mAllTypes.removeAll(removeList);
        }
    }

    /**
     * An Integer matches number and a String matches vid. Only channels of kind "频道" count, the
     * first match wins, and any other argument type returns null.
     */
    public LiveChannel getChannelByVidOrNum(Object vidOrNum) {
        ArrayList<LiveChannel> allChannels = mAllChannels;

        for (int i = 0, len = allChannels.size(); i < len; i++) {
            LiveChannel ch = allChannels.get(i);
            if (vidOrNum instanceof Integer) {
                if (((Integer) vidOrNum).intValue() == ch.number && ("频道".equals(ch.source))) {
                    return ch;
                }
            } else if (vidOrNum instanceof String) {
                if (((String) vidOrNum).equals(ch.vid) && "频道".equals(ch.source)) {
                    return ch;
                }
            }
        }
        return null;
    }

    /**
     * Same as the one-argument lookup, except the source must equal back instead of "频道".
     */
    public LiveChannel getChannelByVidOrNum(Object vidOrNum, String back) {
        ArrayList<LiveChannel> allChannels = mAllChannels;

        for (int i = 0, len = allChannels.size(); i < len; i++) {
            LiveChannel ch = allChannels.get(i);
            if (vidOrNum instanceof Integer) {
                if (((Integer) vidOrNum).intValue() == ch.number && (back.equals(ch.source))) {
                    return ch;
                }
            } else if (vidOrNum instanceof String) {
                if (((String) vidOrNum).equals(ch.vid) && back.equals(ch.source)) {
                    return ch;
                }
            }
        }
        return null;
    }

    /**
     * Blocking request. An empty reply keeps the old list; otherwise the list is cleared and
     * refilled from "list".
     */
    private void getHotVidFromNet() {
        String liveUrl = DomainConfig.getInstance().getLiveUrl();
        String url = liveUrl + "/top";
        String hotString = OkHttpManager.getInstance(mContext).getString(url);
        if (TextUtils.isEmpty(hotString)) {
            return;
        }
        try {
            JSONObject jobj = new JSONObject(hotString);
            JSONArray array = jobj.getJSONArray("list");
            mHotChannelVid.clear();
            for (int i = 0, len = array.length(); i < len; i++) {
                JSONObject obj = array.getJSONObject(i);
                String vid = obj.getString("vid");
                mHotChannelVid.add(vid);
            }
        } catch (Throwable throwable) {
            ThrowableExtension.printStackTrace(throwable);
        }
    }


    /**
     * Releases the VJPlayer and drops it, so the next URL of that kind builds a new one.
     */
    private void stopVJP2P() {
        if (mVJPlayer != null) {
            mVJPlayer.stopAndRelease();
            mVJPlayer = null;
        }
    }
	/**
	 * With reversal on, down moves to the lower index and up to the higher one at once; otherwise
	 * the wheel EPG opens for 2.5 seconds with the key.
	 */
	private void changeChannelUpOrDown(int keyCode) {
		PopupManager.getInstance().hideNoticePop();
		MobclickAgent.onEvent(mContext, "30param_live_count", "上下键换台");
		if (this.isReverseUpDown) {
			boolean isPre = keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
			mReserveChangeTime = SystemClock.elapsedRealtime();
			this.changeChannel(isPre);
		} else {
			mWheelEpgKeyCode = keyCode;
			show("wheelEpgController", 2500);
		}
	}

	private void printTestLog(String s) {
		if (s != null) {
			LogUtil.i("milo", s);
			TestLogWriter.getInstance(mContext).write(s);
		}
	}

	/**
	 * Returns 0 when the type or the channel is null, and -1 when the channel is not in the list.
	 */
	private int getIndexOfChannel(LiveType type, LiveChannel liveChannel) {
		if (type != null && liveChannel != null) {
			ArrayList<LiveChannel> liveChannels = getChannelsByType(type);
			if (liveChannels != null) {
				return liveChannels.indexOf(liveChannel);
			}
		}
		return 0;
	}
	/**
	 * Marks the change as channel-up for automatic skips, and parses after CHANGE_CHANNEL_DELAY.
	 */
	private void changeChannel(LiveChannel liveChannel){
		mLastChangeKey = KeyEvent.KEYCODE_CHANNEL_UP;
		changeChannel(liveChannel,true);
	}
	/**
	 * Steps through mType's list with wrap-around: true moves one index down, false one index up,
	 * so with 5 channels at index 0, true gives 4. Hidden channels are skipped for at most one
	 * full lap. Nothing happens when mChannel is not in the list.
	 */
	public void changeChannel(boolean next) {
		if (this.mChannel != null) {
			ArrayList<LiveChannel> liveChannels = getChannelsByType(mType);
			if (liveChannels != null && liveChannels.size() > 0 && liveChannels.contains(mChannel)) {
				int totalChannelSize = liveChannels.size();
				int currentIndex = liveChannels.indexOf(mChannel);
				int newIndex = (currentIndex + (next ? -1 : 1) + totalChannelSize) % totalChannelSize;
				// In auto test, stepping up from the last channel ends the test instead of
				// changing channel.
				if (ENABLE_AUTO_TEST_SOURCE && currentIndex == totalChannelSize -1 && !next) {
					ENABLE_AUTO_TEST_SOURCE = false;
					printTestLog("-----------自动测试结束--总共" + totalChannelSize
							+ "个频道--系统时间:" + new Date(ServerTime.getTime(mContext)).toLocaleString()
									+ "-------model:" + Build.MODEL
								+ "------------\n\n\n");
					return;
				}
				LiveChannel channel = null;
				LogUtil.i(TAG, "isHide-->newIndex = " + newIndex + ",size= " + totalChannelSize);
				for (int i = 0; i < totalChannelSize; i++) {// 过滤掉隐藏频道
					channel = liveChannels.get(newIndex);
					LogUtil.i(TAG,"channel = " + channel);
					if (channel.hidden) {
						newIndex = (newIndex + (next ? -1 : 1) + totalChannelSize) % totalChannelSize;
						LogUtil.i(TAG, "isHide-->newIndex = " + newIndex);
					} else {
						break;
					}
				}
				changeChannel(channel,false);
			}
		}
	}

	/**
	 * Reports the previous channel's play time and resets per-channel state. It loads the EPG and
	 * the bar logo, then sends PARSE_LIVE_URL, or hands digital TV channels to mDTVHelper.
	 * isShiftBack only adds CHANGE_CHANNEL_DELAY before the parse.
	 */
	public void changeChannel(LiveChannel channel,boolean isShiftBack) {
		try {
			// 切换频道时统计上一个频道的播放时长
			if (mLastChannel != null) {
				if (mStartTime > 0) {
					LogUtil.i(TAG, "big--pause-->" + mPauseTime);
					// An mStartTime of 0 means nothing is being timed.
					playAnalytic(mLastChannel, System.currentTimeMillis() - mStartTime - mPauseTime);
					mStartTime = 0;
				}
			}
			// 分析
			mLastChannel = channel;
			if (channel != null) {
				String category = mType.name;
				String source = channel.source;
				if ("网络".equals(source)) {
					category = "用户自定义";
				}
				if (FAV_TYPE.equals(mType)) {
					category = "我的收藏";
				}
				if (CUSTOM_TYPE.equals(mType)) {
					category = "自建频道";
				}
				analyticCategory(category);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		// A new channel starts with no successes, and automatic skipping is allowed until its
		// first prepare.
		mPlaySuccessCount = 0;
		mIsEnableAutoNextChannel = true;
		mCurrentLiveEpg = null;
		isShowAds = false;
		mIsPreparedShowAd = false;
		mIsRepeatShow = true;

		this.hideBanAndNotice();
		// Popup ads stay off until the new channel prepares.
		this.mHandler.sendMessage(this.mHandler.obtainMessage(SHOW_POPUPAD,false));
		this.mHandler.sendMessage(this.mHandler.obtainMessage(SHOW_REPEAT_POPUPAD,false));

		try {
			if (channel != null) {
				this.resetPlayerDecoder();
				final String epgAdUrl = SoManagerUtil.channelBarLogo(channel.vid);
				LogUtil.i(TAG, "requestEpgInfo --- getCurrentEpg");
				long systemTime = ServerTime.getTime(mContext);
				final String day = DAY_FORMAT.format(new Date(systemTime));
				LogUtil.i(TAG, "requestEpgInfo --mName = " + channel.name);
				// Requests today's EPG for this channel; its two neighbours in mType are fetched
				// on a pool thread with the same day and time.
				getEpgInfo(channel, day, systemTime);

				// 预取前后两个频道的节目单
				ThreadUtil.execute(new Runnable() {

					@Override
					public void run() {
						ArrayList<LiveChannel> allChannels = getChannelsByType(mType);
						if (allChannels != null && allChannels.size() > 0
								&& allChannels.contains(channel)) {
							int totalChannelSize = allChannels.size();
							int preIndex = (allChannels
									.indexOf(channel) - 1 + totalChannelSize)
									% totalChannelSize;
							int nextIndex = (allChannels
									.indexOf(channel) + 1 + totalChannelSize)
									% totalChannelSize;
							LiveChannel preChannel = allChannels
									.get(preIndex);
							LiveChannel nextChannel = allChannels
									.get(nextIndex);
							LogUtil.i(TAG,
									"requestEpgInfo --mName = "
											+ preChannel.name);
							LogUtil.i(TAG,
									"requestEpgInfo --mName = "
											+ nextChannel.name);
							getEpgInfo(preChannel, day, systemTime);
							getEpgInfo(nextChannel, day, systemTime);
						}
					}
				});

				LogUtil.i(TAG, "epgADUrl = " + epgAdUrl);
				PopupManager.getInstance().initProgramPop(this.mContext, this.mPlayer, epgAdUrl, this.mHandler)
						.loadEpgAD();

				// Without reversed keys the programme window opens after 2.6 s; with them it opens
				// at once.
				if (!this.isReverseUpDown) {
					LogUtil.i(TAG, "isReverseUpDown = " + isReverseUpDown);
					this.mHandler.sendMessageDelayed(
							this.mHandler.obtainMessage(SHOW_EPG_WINDOW, 0, 0), 2600);
				}
				else {
					LogUtil.i(TAG, "isReverseUpDown = " + isReverseUpDown);
					this.mHandler.sendMessage(this.mHandler
							.obtainMessage(SHOW_EPG_WINDOW, 0, 0));
				}
				callVstLivePlayerHideImg400();
				mAdsData = null;
				LogUtil.i(TAG, "changeChannle channel=" + channel);
				PopupManager.getInstance().hideNoticePop();
				PopupManager.getInstance().hideProgramPops();
				LiveChannel preChannel = this.mChannel;
				this.mPlayerFlag = FLAG_LIVE;
				this.mChannel = channel;
				this.mShiftPosition = 0;
				this.isBuffering = false;
				this.clearHuibo();
				this.clearTimeShift();
				this.mHandler.sendEmptyMessage(HIDE_TIME);
				this.mHandler.sendEmptyMessage(HIDE_NUMKEY);

				LogUtil.i(TAG,"showPopupAd-HIDE_EPG_WINDOW");
				this.mHandler.sendEmptyMessage(HIDE_EPG_WINDOW);

				// DTV to DTV switches inside mDTVHelper. DTV to IP leaves DTV and carries on
				// below. IP to DTV stops the player and plays through mDTVHelper. Both DTV paths
				// hide loading after 2.5 s and return early.
				if (preChannel.isDtv) {
					Log.d(TAG, "kai-preChannel.isDtv="+ this.mChannel.isDtv);
					if (this.mChannel.isDtv) {
						this.mPlayer.stop();
						this.mDTVHelper.switchDtv(this.mChannel);
						this.mHandler.sendEmptyMessage(SHOW_LOADING);
						LogUtil.i(TAG,"isDtv-->HIDE_LOADING");
						this.mHandler.sendEmptyMessageDelayed(HIDE_LOADING,2500);
						return;
					}
					this.mDTVHelper.leaveDtv();
				} else {
					if (this.mChannel.isDtv) {
						// 关闭播放器
						this.mPlayer.stop();
						this.mDTVHelper.playDtv(this.mChannel);
						this.mHandler.sendEmptyMessage(SHOW_LOADING);
						LogUtil.i(TAG, "isDtv-->HIDE_LOADING");
						this.mHandler.sendEmptyMessageDelayed(HIDE_LOADING, 2500);
						return;
					}
				}

				// Per-channel retry state, counters and invalid-source lists restart here.
				this.mAutoChangeSourceTime = MIN_AUTO_CHANGE_SOURCE_TIME;
				isRetry = true;
				mP2pRetryCount = mP2pRetryDefaultCount;

				PopupManager.getInstance().refreshLoading();

				String url = null;
				mInvalidLiveSources.clear();
				mInvalidTsSources.clear();
				mChangeCount = 0;

				// A pushed URL plays once, in place of the channel's sources, and is then cleared.
				if (this.mPushUrl != null) {
					url = this.mPushUrl;
					this.mPushUrl = null;
				} else {
					int channelUrlCount = channel.urls == null ? 0
							: channel.urls.length;
					if (channelUrlCount > 0) {
						// An out-of-range urlIndex restarts at 0.
						if (channel.urlIndex >= channelUrlCount
								|| channel.urlIndex < 0) {
							channel.urlIndex = 0;
						}
						url = channel.urls[channel.urlIndex];

						// 获取用户设置的历史清晰度
						String savedQualityUrl = PrefUtil.getString(channel.vid, "");
						String lastQuality = PrefUtil.getString(LAST_LIVE_QUALITY, "");

						// 有历史清晰度则处理，无则默认
						if (!TextUtils.isEmpty(savedQualityUrl)) {
							boolean isFind = false;
							int index = 0, cachei = channel.urlIndex;
							String cacheurl = null;
							for (int i = 0; i < channelUrlCount; i++) {
								String u = channel.urls[i];
								if (TextUtils.equals(u, savedQualityUrl)) {
									isFind = true;
									index = i;
									url = u;
									break;
								} else if (u.contains(lastQuality)
										&& TextUtils.isEmpty(cacheurl)) {
									cachei = i;
									cacheurl = u;
								}
							}
							if (!isFind) {
								index = cachei;
								url = cacheurl == null ? url : cacheurl;
							}
							channel.urlIndex = index;// 记得设置urlIndex，其他地方用得到
						} else {
							// With no per-channel URL saved, the first source containing the
							// global quality is used; otherwise the current index stays.
							if (!TextUtils.isEmpty(lastQuality)) {
								for (int i = 0; i < channelUrlCount; i++) {
									String u = channel.urls[i];
									if (u.contains(lastQuality)) {
										channel.urlIndex = i;
										url = u;
										break;
									}
								}
							}
						}
						channel.currentUrl = url;
					}
				}

				LogUtil.i(TAG, "url = " + url + ",index = " + channel.urlIndex);
				// 判断切源码率是否变化切换
				url = isChangeDecode ? getDecodeUrl(url, true) : getDecodeUrl(url);
				int delay = isShiftBack ? CHANGE_CHANNEL_DELAY : 0;
				this.mHandler.sendMessageDelayed(this.mHandler
						.obtainMessage(PARSE_LIVE_URL, url), delay);// 播放直播
				this.mHandler.removeMessages(ANALY_PROGRAM_MSG);
			}
		} catch (Throwable e) {
			// finally also runs on the DTV returns, so the decode-change flag is cleared on every
			// path.
			ThrowableExtension.printStackTrace(e);
		} finally {
			// 重置切换码率的标识
			isChangeDecode = false;
		}

	}
	/**
	 * Drops every pending message, hides the popups, then parses the source at tsIndex at tsValue
	 * milliseconds behind live. Without time-shift sources nothing changes.
	 */
	@Override
	public void changeTsPlay(int tsValue) {
		PopupAdManager.getInstance(mContext).dismissPopup();
		if (this.mChannel != null && this.mChannel.tsUrls != null && this.mChannel.tsUrls.length > 0) {
			this.mPlayerFlag = FLAG_TIMESHIFT;
			this.mHandler.removeCallbacksAndMessages(null);
			this.mHandler.sendEmptyMessage(HIDE_NUMKEY);
			LogUtil.i(TAG,"showPopupAd--HIDE_EPG_WINDOW");
			this.mHandler.sendEmptyMessage(HIDE_EPG_WINDOW);
			this.mHandler.sendEmptyMessage(HIDE_TIME);
			this.mAutoChangeSourceTime = MIN_AUTO_CHANGE_SOURCE_TIME;
			isRetry = true;
			PopupManager.getInstance().refreshLoading();

			String tsUrl = this.mChannel.tsUrls[this.mChannel.tsIndex];
			LogUtil.i(TAG, "ts-->tsValue = " + tsValue + ",url = " + tsUrl);
			Message msg = this.mHandler.obtainMessage(PARSE_TS_URL, tsValue, 0, tsUrl) ;
			this.mHandler.sendMessage(msg);
		}
	}

	private String getDecodeUrl(String url){
		return getDecodeUrl(url,false);
	}
	/**
	 * The "soft:" prefix is stripped, and decoder 101 forced, only when the configured type is
	 * 102; otherwise the URL is returned as given, prefix and all.
	 */
	private String getDecodeUrl(String url,boolean isChange){
		String decodeUrl = url;
		// "soft:" 前缀的地址强制使用软解
		if (mDecodeType == 102) {
			if (url.startsWith("soft:")) {
				mPlayerDecoder = 101;
				decodeUrl = url.substring(5);
			}
		}
		return decodeUrl;
	}

	/**
	 * Drops the playback controller and hides its logo and seek bar; errors are logged.
	 */
	private void clearHuibo() {
		try{
			mHuibo = null;
			PopupManager.getInstance().hideLogoPop();
			if (isShowing("seekController")) {
				this.hide("seekController");
			}
		}catch(Throwable e){
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Hides the time-shift popup and controller; errors are logged.
	 */
	private void clearTimeShift() {
		try{
			PopupManager.getInstance().hideTimeshiftPop();
			if (isShowing("timeShiftController")) {
				this.hide("timeShiftController");
			}
		}catch(Throwable e){
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Uses up the source's one retry. In live with configured type 102 and no "soft:" prefix, the
	 * decoder flips: 100 becomes 101 and anything else becomes 100. Time shift reparses the same
	 * source at the current offset.
	 */
	private void retryPlay() {
		isRetry = false;
		if (this.mPlayerFlag == FLAG_LIVE) {
			String url = mChannel.urls[mChannel.urlIndex];
			if (!TextUtils.isEmpty(url) && !url.startsWith("soft:") && mDecodeType == 102) {
				if (100 == mPlayerDecoder) mPlayerDecoder = 101;
				else mPlayerDecoder = 100;
			}
			String u = getDecodeUrl(url);
			this.mHandler.sendMessage(this.mHandler.obtainMessage(PARSE_LIVE_URL, u));
		} else if (this.mPlayerFlag == FLAG_TIMESHIFT) {
			String tsUrl = this.mChannel.tsUrls[this.mChannel.tsIndex];
			Message msg = this.mHandler.obtainMessage(PARSE_TS_URL,getShiftPosition(),0, tsUrl);
			this.mHandler.sendMessage(msg);
		}
		// Queued six seconds ahead; a prepare removes it.
		this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(AUTO_CHANGE_SOURCE),6 * 1000);
	}

	/**
	 * DTV channels are ignored. Live and time shift retry once, then mark the source as failed and
	 * try the next untested one. When every source has failed, live skips the channel if allowed
	 * and time shift returns to live; playback returns to live at once.
	 */
	private void handleLivePlayerError(){
		if (this.mChannel == null || this.mChannel.isDtv) {
			return;
		}

		if (this.mPlayerFlag == FLAG_LIVE) {
			LogUtil.i(TAG, "handleLivePlayerError isRetry = " + isRetry + " enable go nextChannel = " + mIsEnableAutoNextChannel);

			if (isRetry) {
				retryPlay();
				return;
			}
			if (ENABLE_AUTO_TEST_SOURCE) {
				if (this.mChannel!=null&&this.mChannel.urls!=null) {
					autoChangeSource(true,(this.mChannel.urlIndex+1)%this.mChannel.urls.length,false);
				}else {
					this.changeChannelUpOrDown(KeyEvent.KEYCODE_DPAD_UP);
				}
			} else {
				Integer index = this.mChannel.urlIndex;
				// With 4 sources, indices 0 and 1 failed and the current index 1, the search
				// starts at 2, which has not been tried.
				if(!this.mInvalidLiveSources.contains(index)) {
		            this.mInvalidLiveSources.add(index);
		        }
				int count = this.mChannel.urls.length;
		        if(this.mInvalidLiveSources.size() < count) {
					int newIndex = (this.mChannel.urlIndex + 1) % count;
			        // find the next source which hasn't tested
			        while(this.mInvalidLiveSources.contains(newIndex) && newIndex != this.mChannel.urlIndex) {
			            newIndex = (newIndex + 1) % count;
			        }
					// Stops the watchdogs so they do not switch again.
					mIsCancelTimer = true;
		        	this.changeLiveSource(newIndex,true);
				} else if (mIsEnableAutoNextChannel) {
					noticePlayFail();
					// The skip direction comes from the last key: CHANNEL_UP moves to the lower
					// index, any other key to the higher one.
					changeChannel(mLastChangeKey == KeyEvent.KEYCODE_CHANNEL_UP);
					showLiveToast(mContext,mContext.getString(R.string.live_channel_error));
					if (ENABLE_AUTO_TEST_SOURCE) {
						printTestLog("milo111， " + mChannel.name + " " + mChannel.number + " " + mChannel.group + " " + mChannel.vid + "  播放失败，自动切到下一个频道");
					}
				}
			}
		} else if (this.mPlayerFlag == FLAG_TIMESHIFT) {
			if (isRetry) {
				retryPlay();
				return;
			}
			Integer index = this.mChannel.tsIndex;
			if(!this.mInvalidTsSources.contains(index)) {
		    	this.mInvalidTsSources.add(index);
		    }
			int count = this.mChannel.tsUrls.length;
	        if (this.mInvalidTsSources.size() < count) {
				int newIndex = (this.mChannel.tsIndex + 1) % count;
		        // find the next source which hasn't tested
		        while(this.mInvalidTsSources.contains(newIndex) && newIndex != this.mChannel.tsIndex) {
		            newIndex = (newIndex + 1) % count;
		        }
				mIsCancelTimer = true;
			    this.changeTsSource(newIndex);
			} else {
				LogUtil.i(TAG,"mChannel = " + mChannel.name + ",时移源无法播放，返回直播");
				showLiveToast(mContext,mContext.getString(R.string.ts_error));
				changeChannel(this.mChannel,false);
			}
		} else if (this.mPlayerFlag == FLAG_PLAYBACK) {
			playBackToLive();
		}
	}

    /**
     * Shows the playback error and restarts live on the current channel.
     */
    private void playBackToLive() {
        LogUtil.i(TAG, "mChannel = " + mChannel.name + ",回看无法播放，返回直播");
        showLiveToast(mContext, mContext.getString(R.string.huikan_error));
        changeChannel(mChannel, false);
    }

    /**
     * Reports only when the category differs from the last one reported.
     */
    private void analyticCategory(String typeName) {
        if (mVstLivePlayer != null && mType != null && !TextUtils.equals(mLastAnalyticTypeName, typeName)) {
            mLastAnalyticTypeName = typeName;
            String from = getFrom(mChannel);

            typeName = from + "|&" + typeName;
            StatsReporter.report(mVstLivePlayer, typeName, typeName, mType);
        }
    }

    public void showSeting() {
        if (mMenuController != null) {
            mMenuController.loadSupportedSettings();
        }
        showMenuController();
    }

    /**
     * Returns the text after a single "$": "url$HD" gives "HD", and no "$" or more than one gives
     * "".
     */
    public String getSourceQuality(String url) {
        String result = "";
        if (!TextUtils.isEmpty(url) && url.contains("$")) {
            String[] s = url.split("\\$");
            if (s != null && s.length == 2) {
                result = s[1];
            }
        }
        return result;
    }
    
    public boolean isLive(){
        return mPlayerFlag == FLAG_LIVE;
    }
    
    /**
     * Relative seek in playback: time is added to the current position.
     */
    public boolean seek(int time){
        if(mPlayerFlag == FLAG_PLAYBACK && mHuibo != null && mPlayer != null){
            return mHuibo.seekTo(mPlayer.getPosition()+time, mPlayer, mHandler);
        }
        return false;
    }

	/**
	 * Popup ads come back only when the controller stayed up more than 200 ms.
	 */
	@Override
    public void hide() {
		LogUtil.i(TAG, "hide-->");
        super.hide();
        //控制器显示超过200毫秒后隐藏才恢复弹窗广告
        if (System.currentTimeMillis() - mControllerShowTime > 200l) {
			mIsShowPopupAd = true;
	    	LogUtil.i(TAG, "popupmsg -- mIsShowPopupAd = hide---= " + mIsShowPopupAd);
			mHandler.sendMessage(mHandler.obtainMessage(SHOW_POPUPAD,true));
			PopupAdManager.getInstance(mContext).refreshFocus();
		}
    }

    /**
     * Cancels popup ads while a controller is up.
     */
    @Override
    public void show() {
		super.show();
		LogUtil.i(TAG, "show-->");
		this.mControllerShowTime = System.currentTimeMillis();
        mIsShowPopupAd = false;
    	LogUtil.i(TAG, "popupmsg -- mIsShowPopupAd = show---= " + mIsShowPopupAd);
		mHandler.sendMessage(mHandler.obtainMessage(SHOW_POPUPAD,false));
    }

    /**
     * Drops a pending copy first, so only one is queued.
     */
    private void removeAndSendMessagesDelayed(int what, long time) {
        mHandler.removeMessages(what);
        mHandler.sendEmptyMessageDelayed(what, time);
    }
    private void removeAndSendMessages(int what) {
        mHandler.removeMessages(what);
        mHandler.sendEmptyMessage(what);
    }
    
    /**
     * Outside live, an open seek bar resumes through its own controller.
     */
    public void vuiPlay() {
        if (mPlayerFlag != FLAG_LIVE) {
            if (isShowing("seekController")) {
                mSeekController.resumePlay();
            } else {
                executePlay();
            }
        }else{
            executePlay();
        }
    }

    /**
     * Outside live, the seek bar is opened instead of pausing directly.
     */
    public void vuiPause() {
        if (mPlayerFlag != FLAG_LIVE) {
            if(!isShowing("seekController"))
                show("seekController");
            mSeekController.showControls();
        }else {
            executePause();
        }
    }

    /**
     * Before the first play, the bundle is applied by the initArgs that INIT_RESULT runs.
     */
    @Override
    public void changeArguments(Bundle bundle) {
        mBundle = bundle;
        if (isInitPlayer) {
            initArgs();
        }
    }
    
    /**
     * Opening the channel list closes the programme window.
     */
    @Override
    public void onShow() {
        mLiveMainShowing = true;
        removeAndSendMessages(HIDE_EPG_WINDOW);
        LogUtil.i(TAG, "showPopupAd---HIDE_EPG_WINDOW");
    }
    @Override
    public void onDismiss() {
        mLiveMainShowing = false;
    }

    /**
     * The panel opens only when the anchor view is attached to a window.
     */
    @Override
    public void onEditLiveFav() {
        Log.d("sean", "onEditLiveFav");
        hide("liveMainController");
        if (mEditChannelPop == null) {
            mEditChannelPop = new EditChannelPop(mContext, this);
        }
        if (mEditChannelPop != null && mAnchorView != null && mAnchorView.getWindowToken() != null) {
            mEditChannelPop.showAtLocation(mAnchorView, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onEditLiveCustom() {
        Log.d("sean", "onEditLiveCustom");
    	hide("liveMainController");
        if (mEditCustomPop == null) {
            mEditCustomPop = new EditCustomPop(mContext, this);
            mEditCustomPop.setProvider(new EditCustomPop.CustomChannelProvider() {
                @Override
                public boolean clearAll() {
                    // If a shared channel is playing, playback moves to the first channel of
                    // ALL_TYPE before the custom channels reload; the method returns false.
                    LogUtil.i(TAG, "clearCustomChannel");
                    if (isShareChannel(mChannel)) {
                        setChannelToFirst(ALL_TYPE);
                        changeChannel(mChannel);
                    }
                    initCustomChannel();
                    return false;
                }

                @Override
                public int getCount() {
                    return getCustomChannelCount(false);
                }
            });
        }
        if (mEditCustomPop != null && mAnchorView != null && mAnchorView.getWindowToken() != null) {
            mEditCustomPop.showAtLocation(mAnchorView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * The cache is used only when it is positive, so a count of 0 is recounted on each call.
     */
    public int getCustomChannelCount(boolean forceUpdate) {
        int count = 0;
        if (!forceUpdate && mCustomChannelCount > 0) {
            count = mCustomChannelCount;
        } else {
            ArrayList<LiveChannel> list = getChannelsByType(CUSTOM_TYPE);
            if (list == null) {
                count = 0;
            } else {
                count = list.size();
            }
            mCustomChannelCount = count;
        }
        Log.d("sean", "getChannelCount count = " + count);
        return count;
    }
    
    @Override
    public void onSearchDtv() {
        hide("liveMainController");
        if (mDTVHelper != null) {
            mDTVHelper.search();
        }
    }

    /**
     * "索引" yields 26 letter types, A to Z. Any other root returns its types from mAllTypes minus
     * hidden categories; for "频道" each type's hidden flag is also set from the database. The flag
     * is written onto the shared type objects.
     */
    @Override
    public ArrayList<LiveType> getTypesByRoot(String root) {
        ArrayList<LiveType> subTypes = new ArrayList<LiveType>();
        if ("索引".equals(root)) {
            for (int i = 0; i < 26; i++) {
                String name = "" + (char) (65 + i);
                subTypes.add(new LiveType("索引", name, name));
            }
            return subTypes;
        } else {
            ArrayList<Integer> list = null;
            if ("频道".equals(root)) {
                //查询所有隐藏的频道分类
                list = getHideTypes();
            }
            if (mAllTypes != null) {
                int size = mAllTypes.size();
                LiveType t = null;
                for (int i = 0; i < size; i++) {
                    t = mAllTypes.get(i);
                    if (t.source.equals(root)) {
                        t.hidden = false;
                        if (list != null && list.contains(t.id))
                            t.hidden = true;
                        if (!SoManagerBridge.isHideCategory(t.id))
                            subTypes.add(t);
                    }
                }
            }
        }
        return subTypes;
    }

    /**
     * Ids of the types whose hide column is 1.
     */
    public ArrayList<Integer> getHideTypes() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (mRecodeHelper != null) {
            Cursor c = mRecodeHelper.queryTypeHide();
            Integer id = 0;
            while (c != null && c.moveToNext()) {
                id = c.getInt(c.getColumnIndex("tid"));
                if (c.getInt(c.getColumnIndex("hide")) == 1)
                    list.add(id);
            }
            if (c != null) c.close();
        }
        return list;
    }

    /**
     * Builds a new list on each call, except DTV, which returns mDTVHelper's list. As a side
     * effect it resets each listed channel's hidden flag from the database.
     */
    @Override
    public ArrayList<LiveChannel> getChannelsByType(LiveType type) {
        int length = mAllChannels.size();
        LiveChannel c = null;

        ArrayList<LiveChannel> list = new ArrayList<LiveChannel>();

        if (DTV_TYPE.equals(type) && mDTVHelper != null) {
            return mDTVHelper.getChannels();
        } else if (FAV_TYPE.equals(type)) {
            for (int i = 0; i < length; i++) {
                c = mAllChannels.get(i);
                if (c.favorite) {
                    c.hidden = false;
                    list.add(c);
                }
            }
        } else if (HOT_TYPE.equals(type)) {
            // Keeps hot order; the scan stops once every hot vid has been found.
            ArrayList<String> listHot = mHotChannelVid;
            if (listHot != null && !listHot.isEmpty()) {
                Map<String, LiveChannel> map = new HashMap<String, LiveChannel>();
                for (int i = 0; i < length; i++) {
                    c = mAllChannels.get(i);
                    if (listHot.contains(c.vid)) {
                        c.hidden = false;
                        map.put(c.vid, c);
                    }
                    if (map.size() >= listHot.size()) {
                        break;
                    }
                }
                for (int i = 0; i < listHot.size(); i++) {
                    c = map.get(listHot.get(i));
                    if (c != null) {
                        if (isShowChannel(c))
                            list.add(c);
                    }
                }
            }
        } else if (CITY_TYPE.equals(type)) {
            mAreaName = PrefUtil.getString("province");
            if (TextUtils.isEmpty(mAreaName)) {
                mAreaName = NetworkInfo2.getAreaName(mContext);
            }
            ArrayList<String> cacheList = null;
            if ("频道".equals(type.source) && mRecodeHelper != null) {
                cacheList = mRecodeHelper.getHiddenVids(type.id);
            }
            for (int i = 0; i < length; i++) {
                c = mAllChannels.get(i);
                if (TextUtils.isEmpty(c.area) || TextUtils.isEmpty(mAreaName))
                    continue;
                // Substring match in either direction: an area name inside the user's area name
                // matches, and so does the reverse.
                if (mAreaName.contains(c.area) || c.area.contains(mAreaName)) {
                    c.hidden = false;
                    if (cacheList != null && cacheList.contains(c.vid))
                        c.hidden = true;
                    if (this.isShowChannel(c))
                        list.add(c);
                }
            }
        } else if (ALL_TYPE.equals(type)) {
            for (LiveChannel ch : mAllChannels) {
                if ("频道".equals(ch.source) && !ch.hideInAll) {
                    ch.hidden = false;
                    if (this.isShowChannel(ch)) {
                        list.add(ch);
                    }
                }
            }
        } else {
            // Other types are matched through a copy; an index letter type is matched as a "频道"
            // type.
            LiveType toTest = new LiveType(type.source, type.id, type.name, type.displayName);
            ArrayList<String> pinnedVids = type.vids;
            Map<String, LiveChannel> tempMap = new HashMap<String, LiveChannel>();
            //继承父类hide的值
            toTest.hidden = type.hidden;
            //索引下的子分类按频道分类处理
            if (toTest.source.equals("索引"))
                toTest.source = "频道";
            ArrayList<String> cacheList = null;
            if ("频道".equals(toTest.source) && mRecodeHelper != null) {
                cacheList = mRecodeHelper.getHiddenVids(toTest.id);
            }
            for (int i = 0; i < length; i++) {
                c = mAllChannels.get(i);
                if (c.types.contains(toTest)) {
                    if (!isShowChannel(c))
                        continue;
                    c.hidden = false;
                    if (cacheList != null && cacheList.contains(c.vid))
                        c.hidden = true;
                    if (pinnedVids != null && pinnedVids.contains(c.vid)) {
                        tempMap.put(c.vid, c);
                    } else {
                        list.add(c);
                    }
                }
            }
            // Single-letter types A to Z are sorted with ChannelComparator.
            if (toTest.source.equals("频道") && toTest.name.length() == 1) {
                char ch = toTest.name.toCharArray()[0];
                int now = ch - 'A';
                if (now >= 0 && now < 26)
                    Collections.sort(list, new ChannelComparator());
            }

            // Pinned vids come first in pinned order, followed by the rest; the elapsed time is
            // logged.
            if (pinnedVids != null && tempMap != null && tempMap.size() > 0) {
                long startTime = ServerTime.getTime(mContext);
                ArrayList<LiveChannel> newList = new ArrayList<LiveChannel>();
                for (int i = 0; i < pinnedVids.size(); i++) {
                    c = tempMap.get(pinnedVids.get(i));
                    if (c != null)
                        newList.add(c);
                }
                newList.addAll(list);
                LogUtil.i(TAG, "channel sort cost = " + (ServerTime.getTime(mContext) - startTime));
                return newList;
            }
        }
        return list;
    }

    /**
     * 是否显示对应的频道
     *
     * @param ch
     * @return
     * @see {@link LiveControllerManager#getChannelsByType(LiveType)}
     */
    public boolean isShowChannel(LiveChannel ch) {
        return !mHideChannels.contains(ch);
    }

    /**
     * Allowed when both area fields are empty or when isAreaAdd agrees; null is never allowed.
     */
    public boolean checkChannelArea(LiveChannel ch) {
        if (ch == null)
            return false;
        if ((TextUtils.isEmpty(ch.areas) && TextUtils.isEmpty(ch.excludeAreas)) || isAreaAdd(ch.areas, ch.excludeAreas)) {
            return true;
        }
        return false;
    }

    /**
     * Builds region_city from preferences.
     */
    private String getAreaStr() {
        String city = PrefUtil.getString("city");
        String region = PrefUtil.getString("region");
        return region + "_" + city;
    }

    /**
     * Needs a known city. A non-empty areas list other than "0" requires some entry found inside
     * mArea, and any excluded entry found inside mArea rejects the channel. With mArea "R_C",
     * areas "C,D" allows and excludeAreas "R" then rejects.
     */
    private boolean isAreaAdd(String areas, String excludeAreas) {
        if (TextUtils.isEmpty(mArea) || TextUtils.isEmpty(PrefUtil.getString("city", ""))) {
            return false;
        }
        boolean isAdd = true;
        String[] arr = null;
        if (!TextUtils.isEmpty(areas) && !TextUtils.equals(areas, "0")) {
            isAdd = false;
            arr = areas.split("\\,");
            for (int i = 0; i < arr.length; i++) {
                if (!isAdd) {
                    if (TextUtils.isEmpty(mArea) || mArea.indexOf(arr[i]) != -1) {
                        isAdd = true;
                        break;
                    }
                }
            }
        }
        arr = null;
        if (!TextUtils.isEmpty(excludeAreas)) {
            arr = excludeAreas.split("\\,");
            for (int i = 0; i < arr.length; i++) {
                if (TextUtils.isEmpty(mArea)) {
                    break;
                }

                if (mArea.indexOf(arr[i]) != -1) {
                    isAdd = false;
                    break;
                }
            }
        }
        return isAdd;
    }

    /**
     * Rereads the preference on each call, with a different default for one channel value.
     */
    @Override
    public boolean isShowChannelNo() {
        if ("live_diyomate".equals(mUmengChannel)) {
            isShowChannelNo = PrefUtil.getBoolean("show_live_channel_no", true);
        } else {
            isShowChannelNo = PrefUtil.getBoolean("show_live_channel_no", false);
        }
        return isShowChannelNo;
    }

    /**
     * If mChannel is not listed under mType, mType becomes the channel's first type; the result
     * drives the saved type and analytics.
     */
    @Override
    public LiveType getLiveType() {
        if (mType != null) {
            ArrayList<LiveChannel> channels = getChannelsByType(mType);
            if (mChannel != null && mChannel.types != null && mChannel.types.size() > 0) {
                if (channels == null || channels.size() == 0) {
                    mType = mChannel.types.get(0);
                } else if (!channels.contains(mChannel)) {
                    mType = mChannel.types.get(0);
                }
            }
        }
        return mType;
    }

    /**
     * Switches type first so that changeChannel's analytics use the new category.
     */
    @Override
    public void onChangeLiveChannel(LiveChannel ch, LiveType type) {
        if (ch == null || type == null)
            return;
        mType = type;
        changeChannel(ch);
        if ("网络".equals(ch.source)) {
            MobclickAgent.onEvent(mContext, "30param_live_count", "用户自定义");
        }
        if (FAV_TYPE.equals(mType)) {
            MobclickAgent.onEvent(mContext, "30param_live_count", "我的收藏");
        }
    }

    /**
     * A past programme with a playback URL starts playback, and one without returns false. A
     * future programme opens the reservation dialog, and the current one switches channel. Null
     * arguments return false.
     */
    @Override
    public boolean onChangeLiveEpg(LiveChannel channel, LiveType type, Epg epg, View view) {
        if (channel == null || type == null || epg == null || view == null) {
            return false;
        }
        boolean ret = true;
        // -1: already aired, 1: not yet aired, 0: airing now
        final int ret_state = epg.getTimeState(ServerTime.getTime(mContext));
        int vid = 0;
        try {
            // A non-numeric epg vid leaves 0 in the reservation.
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

                mPlayerFlag = FLAG_PLAYBACK;

                mHuiKanEpgName = epg.title;
                // All pending messages are dropped first, so earlier channel timers do not run
                // against playback.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessage(HIDE_EPG_WINDOW);

                mHandler.sendEmptyMessage(SHOW_LOADING);
                clearHuibo();
                clearTimeShift();
                // Controllers are cached per epg. A cached one is reset and reused via PLAY_PLAYBACK_URL;
                // otherwise PARSE_PLAYBACK_URL builds one from the epg.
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

            // The start time is stored in seconds.
            final ReserveItem reserve = new ReserveItem(vid, epg.startTime
                    / 1000L, channelName, epg.title);

            boolean reserved = ReserveManager.isReserved(mContext, reserve);
            // Conflicts are looked up only for a new reservation.
            ReserveItem item = !reserved ? ReserveManager.findConflict(mContext, reserve) : null;

            ReserveManager.showReserveDialog(mContext, reserved, reserve, item, new ReserveListener() {
                @Override
                public void onCancelReserve(ReserveItem reserve) {
                    reserve.cancel(mContext);
                    tagView.setImageResource(R.drawable.ic_live_yuyue);
                }

                @Override
                public void onReserve(ReserveItem reserve, ReserveItem item) {
                    // A conflicting reservation is removed and cancelled before the new one is
                    // saved.
                    if (item == null) {
                        reserve.save(mContext);
                    } else {
                        ReserveManager.removeReserve(mContext, item);
                        item.cancel(mContext);
                        reserve.save(mContext);
                    }
                    tagView.setImageResource(R.drawable.ic_live_yiyuyue);
                }

                @Override
                public void onDismiss() {
                    LogUtil.e("--->dismiss");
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

    /**
     * Visible channels of the current type, or null when the type lists none.
     */
    @Override
    public ArrayList<LiveChannel> getLiveChannels() {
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
            changeChannel(channel, false);
        }
    }

    /**
     * Same as the confirm key: the clock, the optional EPG tip, pushed or root types, then the
     * list.
     */
    @Override
    public void showMainController() {
        if (mMainController != null) {
            mMainController.setAutoHideTime(10000);
            removeAndSendMessages(SHOW_TIME);
            if (mShowLiveEpgTipsCount < MAX_SHOW_TIP_TIME) {
                mHandler.sendEmptyMessageDelayed(SHOW_LIVE_EPG_TIPS, 1000L);
            }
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

    /**
     * An offset ≤ 0 returns to live; one beyond getShiftDuration returns to live with a toast. A
     * move back, or forward by 10 s or more, reparses at the offset plus 3000 ms; a smaller move
     * resumes. From 30000, 35000 resumes and 45000 reparses at 48000.
     */
    @Override
    public void startShiftPlay(int shiftPosition) {
        if (mPlayer != null) {
            LogUtil.i(TAG, "jeson--startShiftPlay shiftPosition=" + shiftPosition);
            MobclickAgent.onEvent(mContext, "30param_live_count", "时移播放");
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
                if (mShiftPosition > 0) {
                    mShiftPosition = shiftPosition;
                }
                executePlay();
            }
        }
    }

    /**
     * Title of the programme airing at now minus the offset, or the empty text when there is none.
     */
    @Override
    public CharSequence getShiftEpg() {
        CharSequence ret = null;
        Epg epg = getEpgByTime(ServerTime.getTime(mContext) - getShiftPosition(), mChannel);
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
        // Playback plays the controller's next segment, or returns to live when there is none;
        // live moves to the next source through autoChangeSource.
        if (mPlayerFlag == FLAG_PLAYBACK) {
            String nextUrl = null;
            if (mHuibo != null && (nextUrl = mHuibo.nextUrl()) != null) {
                mHandler.sendMessage(mHandler.obtainMessage(FINAL_PLAY_URL, 0, 0, nextUrl));
            }else {
                changeChannel(mChannel, false);
            }
        } else if (mPlayerFlag == FLAG_LIVE) {
            if (mChannel != null && mChannel.urls != null && mChannel.urls.length > 0) {
                int index = (mChannel.urlIndex + 1) % mChannel.urls.length;
                autoChangeSource(true, index, true);
                LogUtil.i(TAG, "oncomplete index = " + index);
            }
        }
    }

    /**
     * Tells SoManagerBridge, on a pool thread, whether playback succeeded or is buffering.
     */
    private void sendYFnotice(final boolean success) {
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

    /**
     * Returns true. Error reporting and recovery are both delayed by 500 ms so that bursts
     * collapse; only "频道" channels send a report.
     */
    @Override
    public boolean onError(VideoPlayer player, int what, int extra) {
    	Log.e(TAG, "播放错误");
        nextTime = 0;
        mErrorCode = what;
        if (mChannel != null) {
            LogUtil.i(TAG, "big--onError what=" + what + ",extra="
                    + extra + "--from-->" + mChannel.source);
            if ("频道".equals(mChannel.source)) {
                mHandler.removeCallbacks(postErrorToServer);
                mHandler.postDelayed(postErrorToServer, 500L);
            }
            mHandler.removeCallbacks(handleError);
            mHandler.postDelayed(handleError, 500);
        }
        return true;
    }

    @Override
    public void onPrepared(VideoPlayer player) {
        LogUtil.i(TAG, "onPrepared-->");
        sendYFnotice(true);
        mPlaySuccessCount++;
        // Outside auto test, a prepare turns automatic channel skipping off until the next channel
        // change.
        if(ENABLE_AUTO_TEST_SOURCE) {
            mHandler.removeCallbacks(mNextRunable);
            mHandler.postDelayed(mNextRunable, 3000);
            mIsEnableAutoNextChannel = true;
        } else {
            mIsEnableAutoNextChannel = false;
        }

        if (!mIsFromShopActivity && !mIsLeaveShopChannel) {
            mIsLeaveShopChannel = true;
        }
        if (mIsFromShopActivity) {
            mStartWatchTime = ServerTime.getTime(mContext);
            mWatchShopLiveChannel = mChannel;
            mIsFromShopActivity = false;
            mIsLeaveShopChannel = false;
        }

        // Two vids show their own images; every other channel hides the boot image.
        if("10790".equals(mChannel.vid)){
            mVstLivePlayer.showBootImage();
        }else if("11391".equals(mChannel.vid)){
            mVstLivePlayer.showDeviceImage();
        }else{
            mVstLivePlayer.hideBootImage();
        }

        showAds(mAdsData);
        dynamicShowAds(isShowAds);
        changeTime = SystemClock.elapsedRealtime();
        // Set once per play session; onPause clears it.
        if (mPlayTime == 0) {
            mPlayTime = SystemClock.elapsedRealtime();
        }

        if (mChannelPlayTime == 0) {
            mChannelPlayTime = SystemClock.elapsedRealtime();
        }

        // Drops the retry marker, the programme-change check and any pending loading show before
        // hiding loading.
        mHandler.removeMessages(AUTO_CHANGE_SOURCE);
        mHandler.removeMessages(NEED_FUTURE_EPG);
        mHandler.removeMessages(SHOW_LOADING);

        LogUtil.i(TAG, "onPrepared-->HIDE_LOADING");
        mHandler.sendEmptyMessage(HIDE_LOADING);

        String type = "";
        if (mPlayerFlag == FLAG_LIVE) {
            // A source that played leaves the invalid list.
            Integer index = mChannel.urlIndex;
            if (mInvalidLiveSources.contains(index)) {
                mInvalidLiveSources.remove(index);
            }
            type = "直播";
            // With EPG or playback data and no decode change, the current programme is requested
            // when missing and the programme-change check starts in ten seconds.
            if (mChannel != null && (mChannel.hasEpg || mChannel.hasPlayback)
                    && !isChangeDecode) {
                Epg current = peekCurrentEpg(mChannel);
                if (current == null) {
                    LogUtil.i(TAG, "requestEpgInfo--epg = null");
                    requestEpgInfo(mChannel, DAY_FORMAT.format(new Date(ServerTime.getTime(mContext))));
                }
                mHandler.sendEmptyMessageDelayed(NEED_FUTURE_EPG, 10 * 1000);
            }

            // Saves the play record, plus the type id and source that initArgs reads next time.
            if ("频道".equals(mChannel.source) || "WiFi传源".equals(mChannel.source)) {
                mRecodeHelper.saveRecode(mChannel.vid, mChannel.name, mChannel.urlIndex, ServerTime.getTime(mContext));

                LogUtil.i(TAG, "big--onprepared type-->" + mType);

                if (mType != null) {
                    PrefUtil.put(LAST_CHANNEL_TYPE_ID, mType.id);
                    PrefUtil.put(TYPE_ROOT_FROM, mType.source);
                }
            }
        } else if (mPlayerFlag == FLAG_PLAYBACK) {
            if (mHuibo != null) {
                type = "回看";
                // The playback controller's start position is applied once the player is ready.
                if (mHuibo.seekPosition > 0) {
                    mPlayer.seekTo(mHuibo.seekPosition);
                }
                mHuibo.onPlayStart();
            }
        } else if (mPlayerFlag == FLAG_TIMESHIFT) {
            type = "时移";
            Integer index = mChannel.tsIndex;
            if (mInvalidTsSources.contains(index)) {
                mInvalidTsSources.remove(index);
            }
        }
        // analyticLive runs before play starts, so timing begins here.
        analyticLive(type);
        executePlay();

        // Hides any time-shift tip and offers it again after 20 seconds.
        removeAndSendMessages(HIDE_TS_TIP);
        removeAndSendMessagesDelayed(SHOW_TS_TIP, 20000L);

        mIsPreparedShowAd = true;

        PopupAdManager.getInstance(mContext).loadAd(mChannel.vid);

        startToPrepareAd();
        // Popup ads start while the interaction ad's delay has not run out, or after that ad has
        // been shown and closed.
        if (playTime < mShowAdTime || (hasShowXfAd && hasCloseAd)) {
            mHandler.sendMessage(mHandler.obtainMessage(SHOW_POPUPAD, true));
            mHandler.sendMessage(mHandler.obtainMessage(SHOW_REPEAT_POPUPAD, true));
        }

        // One-shot: the flag is cleared, so only the first prepare after it is set schedules
        // SAVE_LAST_LIVE_QUALITY.
        if (mIsSaveLastLiveQuality) {
            LogUtil.i(TAG, "quality--mLastLiveQuality = " + mLastLiveQuality + ",mLastLiveQualityUrl = " + mLastLiveQualityUrl);
            removeAndSendMessagesDelayed(SAVE_LAST_LIVE_QUALITY, 30000L);
            mIsSaveLastLiveQuality = false;
        }

        // mChannel and mOriginPlayUrl are captured so the background analytics and MSG_PLAY_ANALYTIC refer
        // to this channel and source even if they change meanwhile.
        final LiveChannel channel = mChannel;
        final String originPlayUrl = mOriginPlayUrl;
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, String> analyMap = new ArrayMap<>();
                analyMap.put("channelType", channel.source);
                analyMap.put("channelName", channel.name);
                analyMap.put("source", SoManagerUtil.getSourceByUrl(originPlayUrl));
                analyMap = OkHttpManager.fillAreaParams(analyMap);
                LogUtil.i(TAG, "analyMap = " + analyMap);
                MobclickAgent.onEvent(mContext, "live_xiaowei_play_count", analyMap);
            }
        });
        Message msg = new Message();
        msg.what = MSG_PLAY_ANALYTIC;
        msg.obj =  channel;
        // Only the most recent channel's MSG_PLAY_ANALYTIC stays queued.
        mHandler.removeMessages(MSG_PLAY_ANALYTIC);
        mHandler.sendMessageDelayed(msg, 30 * 1000);

    }

    /**
     * -18888 switches to the next source, and 65535 shows loading and is consumed. Buffering start
     * and end drive the loading popup and the buffer watchdog; other codes return false.
     */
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
            mHandler.sendMessage(mHandler.obtainMessage(SHOW_LOADING,
                    mPlayerFlag, 0));
            return true;
        } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            LogUtil.i(TAG, "what = " + what + " isBuffering = " + isBuffering);
            // A repeated BUFFERING_START is ignored until BUFFERING_END clears the flag.
            // SHOW_LOADING waits 500 ms, so a stall that ends sooner is cancelled by removeMessages(SHOW_LOADING)
            // below.
            if (!isBuffering) {
                isBuffering = true;
                mIsBuff = true;
                checkIsBuff();
                mHandler.sendMessageDelayed(mHandler.obtainMessage(SHOW_LOADING, mPlayerFlag, 0),500);
                mStartBuffTime = System.currentTimeMillis();
                sendYFnotice(false);
            }
            return true;
        } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            Log.d(TAG, "what = " + what + " isBuffering = " + isBuffering);
             if (isBuffering) {
                isBuffering = false;
                mIsBuff = false;
                mHandler.removeMessages(SHOW_LOADING);
                mHandler.sendEmptyMessage(HIDE_LOADING);
                sendYFnotice(true);
            }
        }
        return false;
    }

    /**
     * Number and name for the loading popup, only with reversed keys in live or playback.
     */
    @Override
    public String getLoadingSource() {
        if (isReverseUpDown && mChannel != null && (mPlayerFlag == FLAG_PLAYBACK || mPlayerFlag == FLAG_LIVE)) {
            return mChannel.number + "  " + mChannel.name;
        }
        return "";
    }

    /**
     * Above 1024 KB/s the speed is shown in whole MB/s: 2048 gives "2M/S", while 1024 gives
     * "1024KB/S".
     */
    @Override
    public String getNetSpeed() {
        if (mSpeed > 1024) {
            return (mSpeed / 1024) + "M/S";
        }
        return mSpeed + "KB/S";
    }

    /**
     * Plays the channel of the recommendation attached to the notice popup, keeping the current
     * type if it holds that channel.
     */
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

    /**
     * Moves to the next source of the current mode and cancels the watchdogs; in playback it does
     * nothing.
     */
    public void changeSource() {
        if (mChannel != null) {
            if (mPlayerFlag == FLAG_TIMESHIFT) {
                if (mChannel.tsUrls != null && mChannel.tsUrls.length > 0) {
                    int index = (mChannel.tsIndex + 1) % mChannel.tsUrls.length;
                    this.mIsCancelTimer = true;
                    LiveControllerManager.this.changeTsSource(index);
                    return;
                }
                return;
            } else if (mPlayerFlag == FLAG_LIVE && mChannel.urls != null && mChannel.urls.length > 0) {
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

    /**
     * Returns "" without changing anything when SoManagerBridge is unavailable or there are no
     * sources. Otherwise it counts the switch if asked, updates settings entries 3 and 4, clears
     * every pending message, resets retries and parses the new source after CHANGE_SOURCE_DELAY.
     * It returns the raw URL.
     */
    @Override
    public String changeLiveSource(int index, boolean isChangeCount) {
        if (!SoManagerBridge.isSoManagerAvailable() || mChannel == null || mChannel.urls == null || mChannel.urls.length <= 0) {
            return "";
        }
        if (isChangeCount) {
            mChangeCount++;
        }
        resetPlayerDecoder();
        PopupAdManager.getInstance(mContext).dismissPopup();
        mIsPreparedShowAd = false;
        LogUtil.i(TAG, "popupadmsg--remove_SHOW_POPUPAD");
        SettingInfo settingInfo = mSettings.get(3);
        SettingInfo settingInfo2 = mSettings.get(4);
        if (settingInfo != null) {
            settingInfo.setSetting(Integer.valueOf(index));
        }
        if (settingInfo2 != null) {
            settingInfo2.setSetting(Integer.valueOf(index));
        }
        // Clearing every message also removes pending hides, so they are sent again right after.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_POPUPAD, false));
        mHandler.sendMessage(mHandler.obtainMessage(SHOW_REPEAT_POPUPAD, false));
        mHandler.sendEmptyMessage(HIDE_NUMKEY);
        mHandler.sendEmptyMessage(HIDE_TIME);
        PopupManager.getInstance().hideProgramPops();
        isRetry = true;
        mP2pRetryCount = mP2pRetryDefaultCount;
        mReserveChangeTime = 0;
        PopupManager.getInstance().setLoadingWidth(0).refreshLoading();
        int index2 = index;
        // Negative indices wrap: -1 with 3 sources gives 2.
        while (index2 < 0) {
            index2 += mChannel.urls.length;
        }
        index2 %= mChannel.urls.length;
        mChannel.urlIndex = index2;
        String url = mChannel.urls[index2];
        mHandler.sendMessageDelayed(mHandler.obtainMessage(PARSE_LIVE_URL, getDecodeUrl(url)), CHANGE_SOURCE_DELAY);
        return url;
    }

    @Override
    public void changeTsSource(int index) {
        resetPlayerDecoder();
        PopupAdManager.getInstance(mContext).dismissPopup();
        mIsPreparedShowAd = false;
        LogUtil.i(TAG, "popupadmsg--remove_SHOW_POPUPAD");
        if (mChannel != null && mChannel.tsUrls != null && mChannel.tsUrls.length > 0) {
            // Settings entry 5 tracks the time-shift source.
            SettingInfo setting = mSettings.get(5);
            if (setting != null) {
                setting.setSetting(Integer.valueOf(index));
            }
            mPlayerFlag = FLAG_TIMESHIFT;
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendMessage(mHandler.obtainMessage(SHOW_POPUPAD, false));
            mHandler.sendMessage(mHandler.obtainMessage(SHOW_REPEAT_POPUPAD, false));
            mHandler.sendEmptyMessage(HIDE_NUMKEY);
            LogUtil.i(TAG, "showPopupAd--HIDE_EPG_WINDOW");
            mHandler.sendEmptyMessage(HIDE_EPG_WINDOW);
            mHandler.sendEmptyMessage(HIDE_TIME);
            isRetry = true;
            mReserveChangeTime = 0;
            PopupManager.getInstance().setLoadingWidth(0).refreshLoading();
            // Unlike changeLiveSource, the index is stored and used as is, so callers must pass a
            // value in [0, tsUrls.length). changeSource keeps it in range with its modulo.
            mChannel.tsIndex = index;
            String url = mChannel.tsUrls[mChannel.tsIndex];
            Message msg = mHandler.obtainMessage(PARSE_TS_URL, getShiftPosition(), 0, url);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Absolute seek, in playback only.
     */
    @Override
    public boolean seekTo(int position) {
        if (mPlayerFlag != FLAG_PLAYBACK || this.mHuibo == null || mPlayer == null) {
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

    /**
     * A saved position is applied once and then cleared; pause timing stops.
     */
    @Override
    public void executePlay() {
        LogUtil.i(TAG, "executePlay");
        if (mPlayer != null) {
            mPlayer.start();
            if (mSeekPosition > 0) {
                mPlayer.seekTo(mSeekPosition);
                mSeekPosition = 0;
            }
            mHandler.removeMessages(MSG_PAUSE_TIME);
        }
    }

    /**
     * Pauses, hides loading and starts pause timing.
     */
    @Override
    public void executePause() {
        LogUtil.i(TAG, "executePause");
        if (mPlayer != null) {
            mPlayer.pause();
            mHandler.removeMessages(SHOW_LOADING);
            LogUtil.i(TAG, "executePause-->HIDE_LOADING");
            mHandler.sendEmptyMessage(HIDE_LOADING);
            mHandler.sendEmptyMessageDelayed(MSG_PAUSE_TIME, 500);
        }
    }

    @Override
    public long getDuration() {
        if (mPlayerFlag == FLAG_PLAYBACK && this.mHuibo != null) {
            return this.mHuibo.getDuration(mPlayer);
        }
        return 0;
    }

    @Override
    public long getPosition() {
        if (mPlayerFlag == FLAG_PLAYBACK && this.mHuibo != null) {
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

    /**
     * Missing int extras read as 0; with no extras only isShowAds changes.
     */
    private void updateAdData(Bundle bundle) {
        this.isShowAds = true;
        if (bundle != null) {
            int top = bundle.getInt("top");
            int left = bundle.getInt("left");
            int width = bundle.getInt("width");
            int height = bundle.getInt("height");
            String src = bundle.getString("src");
            this.mDynamicAdsInfo = new LayoutSlot(left, top, width, height, src);
        }
    }

    boolean isShareChannel(LiveChannel ch) {
        LogUtil.i("isShareChannel = " + ch);
        return ch != null && ch.isLocalChannel;
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Context.RECEIVER_NOT_EXPORTED: only broadcasts sent by this app are delivered.
            this.mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.mContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * Registers five receivers, all released together by unregisterReceiver.
     */
    private void initAndRegisterReceiver() {
        this.mSpeedReceiver = new SpeedChangedReceiver();
        registerAppReceiver(this.mSpeedReceiver, new IntentFilter("live.intent.action.Speed_Changed_BROADCAST"));
        this.mTvListPushReceiver = new ChannelListReceiver();
        IntentFilter intentFilter = new IntentFilter(PUSH_TVLIST_ACTION);
        intentFilter.addAction(PUSH_LOCALTEST_ACTION);
        intentFilter.addAction(CUSTOM_TVLIST_ACTION);
        registerAppReceiver(this.mTvListPushReceiver, intentFilter);
        this.mPushRecevier = new PushPlayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brivelia.live.ACTION.PUSH.PLAY");
        registerAppReceiver(this.mPushRecevier, filter);
        this.mADHideBroadCastReceiver = new HideAdReceiver();
        filter = new IntentFilter();
        filter.addAction(HIDE_AD_ACTION);
        registerAppReceiver(this.mADHideBroadCastReceiver, filter);
        this.mADShowBroadCastReceiver = new ShowAdReceiver();
        filter = new IntentFilter();
        filter.addAction(SHOW_AD_ACTION);
        registerAppReceiver(this.mADShowBroadCastReceiver, filter);
    }

    /**
     * Null receivers are skipped.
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

    /**
     * A zero duration reports nothing. The full duration goes to StatsReporter and whole seconds
     * go to SoManagerBridge: 1500 ms reports 1 s, and under 1000 ms only the first report is sent.
     */
    private void playAnalytic(LiveChannel channel, long duration) {
        LiveType type = this.mType;
        if (channel == null && type != null) {
            return;
        }
        if (duration == 0) {
            return;
        }
        StatsReporter.reportPlayTime(this.mVstLivePlayer, channel, type, duration);
        try {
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

    /**
     * Returns "WiFi传源" for that source and "频道" for everything else.
     */
    private String getFrom(LiveChannel channel) {
        String from = "频道";
        if (channel != null) {
            String str = channel.source;
            if (str.equals("WiFi传源")) {
                from = "WiFi传源";
            }
        }
        return from;
    }

    /**
     * Reports a click as from|&type|&channel.
     */
    private void analyticClick(LiveChannel channel) {
        StatsReporter.reportClick(this.mVstLivePlayer, getFrom(channel) + "|&" + this.mType.name + "|&" + channel.name, getFrom(channel) + "|&" + this.mType.name + "|&" + channel.name, channel, this.mType, true);
    }

    /**
     * Called on each prepare. It sends play counts, schedules the programme-change check for a new
     * channel or mode, reports the previous period's programme and restarts timing. It then
     * remembers channel, programme, type and mode for the next call.
     */
    private void analyticLive(String playSource) {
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
            // stream do not schedule ANALY_PROGRAM_MSG again.
            if (mChannel != mLastLiveChannel || mLastLiveChannel == null || mPlayerFlag != mLastPlayerflag) {
                String channelClickString;
                LogUtil.i(TAG, "analy6.23--channelCurrentEpg = " + mChannelCurrentEpg);
                if (mChannelCurrentEpg == null) {
                    channelClickString = mChannel.name;
                } else {
                    String name;
                    if (mPlayerFlag == FLAG_PLAYBACK) {
                        if (mCurrentLiveEpg != null) {
                            name = mCurrentLiveEpg.title;
                            if (TextUtils.equals(name, mLastPlayBackProgram)) {
                                return;
                            }
                            LogUtil.i(TAG, "analy6.23--name = " + name);
                        }
                    } else {
                        name = mChannelCurrentEpg.title;
                    }
                    // Schedules ANALY_PROGRAM_MSG thirty seconds before the current program ends: if
                    // endTime is ten minutes away, the delay is 570000 ms. A program ending within
                    // 30 s gives a negative delay, which Handler delivers at once.
                    mHandler.sendEmptyMessageDelayed(ANALY_PROGRAM_MSG, (mChannelCurrentEpg.endTime - System.currentTimeMillis()) - 30000);
                }
            }
        }
        // The previous channel's programme is reported when the channel or the mode changed.
        if (mLastLiveChannel != null) {
            if (!(mLastLiveChannel == null || (mChannel == mLastLiveChannel && mPlayerFlag == mLastPlayerflag))) {
                if (mPlayerFlag == FLAG_PLAYBACK) {
                    if (mLastPlayBackEpg != null) {
                        LogUtil.i(TAG, "analy6.23--mCurrentLiveEpg = " + mCurrentLiveEpg);
                        analyProgramPlay(mLastPlayBackEpg, mLastLiveType, mLastLiveChannel);
                    }
                } else {
                    analyProgramPlay(mLastLiveEpg, mLastLiveType, mLastLiveChannel);
                }
            }
        }
        if (!(mPlayerFlag != FLAG_PLAYBACK || mCurrentLiveEpg == null || mCurrentLiveEpg == null)) {
            mLastPlayBackEpg = mCurrentLiveEpg;
            this.mLastPlayBackProgram = mCurrentLiveEpg.title;
            LogUtil.i(TAG, "analy6.23--lastFlagPlayBackProgram = " + this.mLastPlayBackProgram);
        }
        // Timing restarts for a new channel and for every playback prepare, and the save chain
        // restarts at once.
        if (mLastLiveChannel == null || mChannel != mLastLiveChannel || mPlayerFlag == FLAG_PLAYBACK) {
            this.mStartTime = System.currentTimeMillis();
            LogUtil.i(TAG, "analy6.23--channelClickJsonObject --- mStartTime --- = " + this.mStartTime);
            this.mPauseTime = 0;
            postSaveLastPlayChannel(0);
        }
        if (mLastLiveChannel != null) {
            AlwayAnalytic.sendLastLiveData(ComponentContext.getContext(), mLastLiveChannel.name, mLastLiveChannel.vid, this.mStartTime / 1000);
        }
        mLastLiveChannel = mChannel;
        mLastLiveEpg = tempCurrentLiveEpg;
        mLastLiveType = getLiveType();
        this.mLastPlayerflag = mPlayerFlag;
    }

    /**
     * Drops a queued save and starts a new chain after delay milliseconds.
     */
    private void postSaveLastPlayChannel(int delay) {
        HttpExecutor.removeTask(mSavePlayRunnable);
        HttpExecutor.postTask(mSavePlayRunnable, delay);
    }

    /**
     * Stores name, category, play time in milliseconds and the server time as JSON under
     * last_play_time_record.
     */
    private void savePlayTime(String channelName, String category, long playTime) {
        try {
            JSONObject object = new JSONObject();
            object.put("name", channelName);
            object.put("category", category);
            object.put("playTime", playTime);
            object.put("timeStamp", ServerTime.getTime(mContext));
            PrefUtil.put("last_play_time_record", object.toString());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Read back at startup by initArgs.
     */
    private void checkLastPlayTimeRecord() {
        try {
            String record = PrefUtil.get("last_play_time_record");
            if (!TextUtils.isEmpty(record)) {
                JSONObject object = new JSONObject(record);
                analyticPlayTime(object.getString("name"), object.getString("category"), object.getLong("playTime"), object.getLong("timeStamp"));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Builds the report fields: title or channel name, type, and the percent watched, as play time
     * over programme length, so 15 of 60 minutes gives 25. The URL part before "?" is kept when
     * the URL carries banFragment.
     */
    public void analyProgramPlay(Epg epg, LiveType type, LiveChannel channel) {
        StringBuilder str1 = new StringBuilder();
        StringBuilder str2 = new StringBuilder();
        StringBuilder str3 = new StringBuilder();
        StringBuilder str5 = new StringBuilder();
        StringBuilder str6 = new StringBuilder();
        StringBuilder str7 = new StringBuilder();
        StringBuilder str8 = new StringBuilder();
        long totalTime = 0;
        long playTag = (System.currentTimeMillis() - this.mStartTime) - this.mPauseTime;
        long allTime = 0;
        if (epg == null) {
            str1.append(channel.name);
            str2.append(channel.name);
            str3.append(channel.name);
        } else {
            str1.append(epg.title);
            str2.append(epg.title);
            str3.append(epg.title);
            totalTime = epg.endTime - epg.startTime;
        }
        if (type != null) {
            str5.append(type.name);
            str6.append(type.id);
        }
        if (totalTime > 0) {
            allTime = Math.round((float) (playTag * 100) / totalTime);
            str7.append(allTime);
        }
        String url = channel.urls[channel.urlIndex];
        if (url.contains("banFragment")) {
            String[] p2p = url.split("\\?");
            if (p2p.length > 0) {
                str8.append(p2p[0]);
            }
        }
    }

    /**
     * A complete record is cleared.
     */
    private void analyticPlayTime(String channelName, String category, long playTime, long timeStamp) {
        if (!TextUtils.isEmpty(channelName) && !TextUtils.isEmpty(category) && playTime > 0 && timeStamp > 0) {
            PrefUtil.put("last_play_time_record", "");
        }
    }

    public void exitAnalyProgramPlay() {
        if (mChannel != null) {
            analyProgramPlay(mCurrentLiveEpg, mType, mChannel);
        }
    }

    public void leaveWatchShopChannel() {
        if (!mIsFromShopActivity && !mIsLeaveShopChannel) {
            mIsLeaveShopChannel = true;
        }
    }

    /**
     * Returns from|&type|&name; channels from the "网络" source report fixed labels, and "" is
     * returned without a type or channel.
     */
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
            return getFrom(mChannel) + "|&" + type + "|&" + name;
        }else {
            return "";
        }
    }

    /**
     * Prepends the entry: "a|&b|&c" plus "x" gives "a|&b|&c|&x".
     */
    public String getFullEntry(String entry_item) {
        String entry =  getEntry();
        if (!TextUtils.isEmpty(entry)){
            entry_item = entry + "|&" + entry_item;
        }
        return entry_item;
    }

    /**
     * Reloads pushed, local-test or custom channel lists according to the broadcast action.
     */
    class ChannelListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("jordan", "action = " + intent.getAction());
            if (PUSH_TVLIST_ACTION.equals(intent.getAction())) {
                hasGetPcCustom = initPcCustom();
            }else if (PUSH_LOCALTEST_ACTION.equals(intent.getAction())){
                initLocalTest();
            } else if (CUSTOM_TVLIST_ACTION.equals(intent.getAction())) {
                boolean goFirst = intent.getBooleanExtra("goFirst", false);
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
        if (mSettingController!=null){
            mSettingController.setType(message);
            show("settingController",-1);
        }
    }

    @Override
    public void contact(String message) {
        if (mQQController != null){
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
    /**
     * Resolves a raw source URL on a pool thread through SoManagerBridge.getLiveUrl, then posts
     * the result as PLAY_LIVE_URL or plays it through VJPlayer.
     */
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
            // Copies the stamp when it starts, so a task built later, during parsing, makes this
            // result stale.
            parseTime = lastParseTime;
            stopVJP2P();
            String url = parseUrl(this.url);
            // Empty results, results without "://" and one fixed local address become "NULL",
            // which PLAY_LIVE_URL treats as an error.
            if (TextUtils.isEmpty(url) || !url.contains("://") || url.contains("http://127.0.0.1:9187")) {
                LogUtil.i(TAG, "finalUrl before = " + url);
                url = "NULL";
            }
            LogUtil.i(TAG, "finalUrl = " + url + " time = " + parseTime+" lastParseTime = " + lastParseTime);
            // Results for another channel, or from a task built after this one started, are
            // dropped.
            if (liveChanelEquals(channel, mChannel) &&  parseTime == lastParseTime) {
                if (url.startsWith("vjms://")) {
                    // A default "|001" suffix is added when there is no "|". VJPlayer reports the
                    // playable URL back through mVJCallback, and its errors go through onError.
                    if (!url.contains("|")) {
                        url = url + "|001";
                    }
                    if (mVJPlayer == null) {
                        mVJPlayer = new VJPlayer(mVJCallback);
                        mVJPlayer.setOnVJMSErrorListener(new OnVJMSErrorListener(){
                            public void onVJMSError(int errorCode) {
                                stopVJP2P();
                                onError(null,0,0);
                            }
                        });
                    }
                    // A failed start only releases the VJPlayer.
                    if (!mVJPlayer.play(url)) {
                        stopVJP2P();
                        LogUtil.i(TAG,"vjms源播放失败");
                    }
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(PLAY_LIVE_URL, url)); //直接播放
                }
            }
        }
    }
    public void setAdBuilder(Builder adBuilder) {
        mAdBuilder = adBuilder;
    }

    /**
     * Dismisses popup ads and drops their pending messages, then builds and shows the interaction
     * ad. Every close or failure callback sets both flags, so onPrepared resumes popup ads
     * afterwards.
     */
    public void initAd(){
        if(mAdBuilder!=null){
            Log.d(TAG, "tvblack pop initAd");
            //初始化互动广告
            PopupAdManager.getInstance(mContext).dismissPopup();
            if (mHandler!=null){
                mHandler.removeMessages(SHOW_POPUPAD);
                mHandler.removeMessages(SHOW_REPEAT_POPUPAD);
            }
            try{
                mPlayAd = mAdBuilder.adId(AdIds.INTERACTION_AD_ID) .listen(new AdListener() {
                    @Override
                    public void success(String s) {
                        Log.d(TAG, "tvblack pop success");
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
        // Builds the content ad into the second programme popup's container; only a successful
        // prepare sets isLoadAdFinish.
        if(mAdBuilder!=null){
            PopupManager.getInstance().initSecondProgramPop(mContext, mPlayer, "",mHandler);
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
                        public void prepare(boolean success) {
                            if (success){
                                isLoadAdFinish = true;
                            }
                            LogUtil.e("--------->ad prepare="+success);
                            Log.d(TAG, "tvblack content prepare");
                        }
                    })
                    .width(260)
                    .heigth(100)
                    .build(Builder.Type.CONTENT);
        }
    }

    /**
     * The timer is created once and ticks every second from 0, adding 1000 ms whether or not video
     * plays. Once playTime reaches mShowAdTime, initAd runs on HttpExecutor; the cancel() there
     * belongs to the TimerTask and stops later ticks.
     */
    private void startToPrepareAd() {
        if(mAdTimer ==null) {
            mAdTimer = new Timer();
            mAdTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    playTime += 1000;//每秒计数
                    if (playTime >= mShowAdTime) {
                        HttpExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                initAd();
                                cancel();
                            }
                        });
                    }
                }
            }, 0, 1000);
        }
    }
    /**
     * The next programme of each hot channel, from the engine's schedules, in order of start; the
     * first is shown when it starts.
     */
    private void getRecommendList(){
        // Days use DAY_FORMAT's zone.
        long now = ServerTime.getTime(mContext);
        String day = DAY_FORMAT.format(new Date(now));
        mRecommends.clear();
        for (String vid : mHotChannelVid) {
            LiveChannel channel = getChannelByVidOrNum(vid);
            if (channel == null) {
                continue;
            }
            if (getEpgsByDate(channel, day) == null) {
                // A missing schedule is fetched inline, on the thread handling GET_RECOMMEND.
                EpgManager.getInstance(mContext, mHandler).createRequestTask(channel, day).run();
            }
            Epg next = peekNextEpg(channel);
            if (next != null) {
                mRecommends.add(new RecommendEpg(vid, channel.name, next.title, next.startTime));
            }
        }
        Collections.sort(mRecommends, new Comparator<RecommendEpg>() {
            @Override
            public int compare(RecommendEpg a, RecommendEpg b) {
                return Long.compare(a.getStartTime(), b.getStartTime());
            }
        });
        if (!mRecommends.isEmpty()) {
            RecommendEpg first = mRecommends.get(0);
            // A start already passed gives a negative delay, which Handler delivers at once.
            mRecommendHandler.sendMessageDelayed(mRecommendHandler.obtainMessage(SHOW_RECOMMEND, first), first.getStartTime() - now);
        }
    }

    private void initLocalCustomer(File f){

    }

    // 确认键：DPAD_CENTER、SPACE、ENTER、NUMPAD_ENTER
    private static final boolean isConfirmKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_SPACE
                || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
    }

    // 数字键：KEYCODE_0 到 KEYCODE_9
    private boolean isNumKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_2
                || keyCode == KeyEvent.KEYCODE_3 || keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5
                || keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8
                || keyCode == KeyEvent.KEYCODE_9;
    }

   /**
    * Ten hours, the limit that startShiftPlay enforces.
    */
   @Override
    public int getShiftDuration() {
        return MAX_SHIFT_POSITION;
    }


    /**
     * Splits the anchor view into thirds. The top opens the seek bar in playback, and the bottom
     * opens time shift outside playback. In the middle band the right third opens the menu and the
     * rest opens the channel list. Taps before the first play are ignored.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (isInitPlayer){
                float downY = e.getY();
                float downX = e.getX();
                final int height = mAnchorView.getHeight();
                final int width = mAnchorView.getWidth();
                System.out.println("-------------------->"+height+"------------>"+width);
                if (downY < height / 3) {// 只判断上下屏处理回退功能
                    if (mHuibo != null && mPlayerFlag == FLAG_PLAYBACK) {
                        show("seekController");
                    }
                } else if (downY > height * 2 / 3) {
                    if (mPlayerFlag != FLAG_PLAYBACK && com.brivelia.AppConfig.timeShiftEnabled && !"live_singleskyworth".equals(mUmengChannel)) {
                        show("timeShiftController");
                    }
                } else {
                    if (downX > width*2/3) {
                        MobclickAgent.onEvent(mContext, "30param_live_count","直播设置菜单");
                        show("MenuController");
                    } else {
                        MobclickAgent.onEvent(mContext, "30param_live_count","直播频道列表");
                        mMainController.setAutoHideTime(10*1000);
                        removeAndSendMessages(SHOW_TIME);
                        // The EPG tip (SHOW_LIVE_EPG_TIPS) is queued only while fewer than two have been
                        // shown. The counter is not raised here.
                        if(mShowLiveEpgTipsCount < MAX_SHOW_TIP_TIME){
                            mHandler.sendEmptyMessageDelayed(SHOW_LIVE_EPG_TIPS,1000);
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

        /**
         * Horizontal flings wider than 100 scaled units are checked before vertical ones longer
         * than 70. Left or right opens seek or time shift; outside playback a downward fling opens
         * the wheel EPG with the up key and an upward one with the down key.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            if (isInitPlayer){
                final float px1 = e1.getX();
                final float py1 = e1.getY();
                final float px2 = e2.getX();
                final float py2 = e2.getY();
                final int interval = ScreenParameter.getFitSize(mContext,100);
                final int interval2 = ScreenParameter.getFitSize(mContext,70);

                if (px2 - px1 > interval) {//进度控制与时移
                    if (mPlayerFlag == FLAG_PLAYBACK) {
                        show("seekController");
                    } else if (com.brivelia.AppConfig.timeShiftEnabled && !"live_singleskyworth".equals(mUmengChannel)) {
                        show("timeShiftController",-1);
                    }
                } else if (px1 - px2 > interval) {
                    if (mPlayerFlag == FLAG_PLAYBACK) {
                        show("seekController");
                    } else if (com.brivelia.AppConfig.timeShiftEnabled && !"live_singleskyworth".equals(mUmengChannel)) {
                        show("timeShiftController",-1);
                        MobclickAgent.onEvent(mContext, "30param_live_count","直播时移");
                    }
                } else if (py2 - py1 > interval2) {//上下键换台功能
                    if (mPlayerFlag != FLAG_PLAYBACK) {
                        MobclickAgent.onEvent(mContext, "30param_live_count","上下键换台");
                        mWheelEpgKeyCode = KeyEvent.KEYCODE_DPAD_UP;
                        show("wheelEpgController",2500);
                    }
                } else if (py1 - py2 > interval2 && mPlayerFlag != FLAG_PLAYBACK) {
                    MobclickAgent.onEvent(mContext, "30param_live_count","上下键换台");
                    mWheelEpgKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                    show("wheelEpgController",2500);
                }
            }
            return true;
    }

}}
