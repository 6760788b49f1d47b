/*
 * Hosts live TV playback on a box or touch device and handles its exit and advert flow. onCreate
 * sets up the optional ad manager, decides whether to show the guide page, builds the live
 * controller and starts the SO server, whose completion callback runs initAfterSo to bind views,
 * start background services, begin playback, disable the keyguard and schedule the daily stats
 * report. Exit recommendations arrive as a JSON array, are parsed on a worker thread and rotated
 * round-robin through the exit dialog. When the back key is pressed during live playback it closes
 * popups in turn before showing either the advert-backed shop exit dialog or the plain one. Remote
 * and voice commands are forwarded to LiveControllerManager, and finish tears down the services,
 * receivers and SO server.
 */
package com.brivelia.live;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.stats.StatsReporter;
import com.tvblack.tv.ad.iface.Ad;
import com.tvblack.tv.ad.iface.AdListener;
import com.tvblack.tv.utils.Builder;
import com.tvblack.tv.utils.TVBADManager;
import com.tvblack.tv.utils.TvBlackDebug;
import com.umeng.analytics.MobclickAgent;
import com.brivelia.AppConfig;
import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.autofitviews.RelativeLayout;
import com.brivelia.dev.common.base.ComponentContext;
import com.brivelia.dev.common.bgtask.BackupService;
import com.brivelia.dev.common.bgtask.SoketSpeedService;
import com.brivelia.dev.common.prefs.PrefUtil;
import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.dev.common.util.ChannelUtil;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.NetworkInfo2;
import com.brivelia.dev.common.util.ReportUtil;
import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.dev.common.util.ThreadUtil;
import com.brivelia.dev.common.widget.Toast;
import com.brivelia.live.ad.AdConfig;
import com.brivelia.live.base.BaseActivity;
import com.brivelia.live.controller.PopupManager;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.live.epg.ExitInfo;
import com.brivelia.live.exit.ExitDialog;
import com.brivelia.live.popupad.PopupAdManager;
import com.brivelia.live.reserve.AppListenerReceiver;
import com.brivelia.live.util.LogUploader;
import com.brivelia.live.util.UrlParamParser;
import com.brivelia.live.widget.ProgramPop;
import com.brivelia.player.Media.VideoView;
import com.brivelia.player.Media.ijk.IjkLoader;
import com.brivelia.player.menu.ControllerManager;
import com.brivelia.player.parse.SoManagerBridge;
import com.xw.app.main.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state is built lazily: views, the player and activityReady are only set once the SO server
 * reports completion, so callers should check isActivityReady before relying on them.
 */
public class VstLiveActivity extends BaseActivity {
    private static final String TAG = VstLiveActivity.class.getSimpleName();

    private final Handler handler = new Handler();

    public RelativeLayout parentLayout;
    public LiveControllerManager liveController;
    public ControllerManager controller;
    private VideoView videoView;
    public PopupWindow adPopup;
    private boolean showBootPage = false;
    private boolean activityReady = false;
    private ImageView bootImage = null;
    private KeyguardManager.KeyguardLock keyguardLock = null;

    /**
     * Set at the very start of onCreate; dispatchKeyEvent measures the five-second startup window
     * for navigation keys from this moment.
     */
    private long createTime = 0;
    /**
     * Brands on which the guide page is never shown, compared case-insensitively against
     * Build.BRAND.
     */
    private final static String[] BOOT_BLACKLIST = {
            "nibiru"
    };

    private Context appContext;

    /**
     * Index of the last ExitInfo handed out by nextExitInfo; -1 means none has been handed out
     * yet, so the first call returns entry 0.
     */
    private int exitIndex = -1;
    /**
     * Filled from a worker thread by loadExitInfo and read by nextExitInfo; both touch it while
     * holding this activity's monitor.
     */
    private ArrayList<ExitInfo> exitInfoList = new ArrayList<>();

    public TVBADManager adManager;
    private Builder adBuilder;
    private AppListenerReceiver packageReceiver;
    private View tsTipView;
    private ExitInfo defaultExitInfo;
    private ExitDialog exitDialog;
    /**
     * Next recommendation to show, queued by the plain exit dialog's dismiss listener and applied
     * just before that dialog is shown again.
     */
    private ExitInfo pendingExitInfo;
    private ExitDialog shopExitDialog;
    private Ad exitAd;
    /**
     * adPrepared mirrors the advert SDK's prepare result; shopDialogReady turns true only when a
     * prepare succeeds and is reset each time initExitAd builds a new advert.
     */
    private boolean adPrepared = false;
    private boolean shopDialogReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        createTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        appContext = this;
        // Without this flag adManager and adBuilder stay null, so the controller receives a null
        // builder and initExitAd does nothing.
        if (ComponentContext.mIsAdEnable) {
            TvBlackDebug.setDebug(false);
            adManager = TVBADManager.getManager(this, AdConfig.APP_ID, ChannelUtil.getChannel(this, "live_91vst"));
            adBuilder = adManager.creadBuilder();
        }
        // 启动页是否需要显示
        showBootPage = PrefUtil.getBoolean("is_show_bootpage", true) && UrlParamParser.canShowBootPage(this);
        // Any blacklisted brand overrides both the saved preference and the URL parameter; for
        // example a BRAND of "Nibiru" matches "nibiru" after lower-casing.
        for (String brand : BOOT_BLACKLIST) {
            if (brand.toLowerCase().equals(Build.BRAND.toLowerCase())) {
                showBootPage = false;
                break;
            }
        }
        LogUtil.i(TAG, "isShowBootPage = " + showBootPage);
        liveController = new LiveControllerManager(this);
        liveController.setAdBuilder(adBuilder);
        controller = liveController;
        videoView = (VideoView) findViewById(R.id.videoView_live);
        SoManagerBridge.setIsTouch(videoView.isInTouchMode());
        // Touch mode is taken to mean the device is not a TV box.
        if (videoView.isInTouchMode()) AppConfig.isBox = false;
        // Initialisation that needs the SO server is deferred to this callback, so the fields set
        // in initAfterSo stay null until it fires.
        SoManagerUtil.startSoServer(this, new SoManagerUtil.OnLoadListener() {
            @Override
            public void onComplete() {
                LogUtil.i(TAG, "PlayerUtils-->init");
                onSoLoaded();
                MobclickAgent.onEvent(VstLiveActivity.this, "live_xiaowei_so_version", SoManagerBridge.getSoVersion());
                VstLiveActivity.this.initAfterSo();
            }
        });
        // Throwable is caught so that a failure while loading the player's native libraries cannot
        // crash onCreate.
        try {
            IjkLoader.init(this, new IjkLoader.InitCallback() {
                @Override
                public void onInitSuccess() {
                    LogUtil.i(TAG, "ijk初始化成功");
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Runs now rather than after the SO load because it only needs adBuilder, which is already
        // set.
        initExitAd();
    }

    private void initAfterSo() {
        AppConfig.enableFeedback = SoManagerBridge.isEnableFeedback();
        AppConfig.enableShareChannel = SoManagerBridge.isEnableShareChannel();
        parentLayout = (RelativeLayout) findViewById(R.id.rlayout_parent);
        bootImage = (ImageView) findViewById(R.id.img_400);
        videoView.requestFocus();
        tsTipView = findViewById(R.id.video_ts_tip);
        activityReady = true;
        //初始化控制器
        controller.setVideoPlayer(videoView);
        // The launch intent's extras reach the controller only after it holds the video view;
        // later intents arrive through onNewIntent.
        applyIntentExtras(getIntent());
        //开始测量网速的service
        startService(new Intent(this, SoketSpeedService.class));
        Intent iBackupAppService = new Intent(appContext.getApplicationContext(),
                BackupService.class);//备份出的应用程序的service
        appContext.startService(iBackupAppService);
        initLive(this);
        //关闭锁屏
        keyguardLock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("");
        keyguardLock.disableKeyguard();
        scheduleStatsReport();
    }

    /**
     * 启动统计上报
     */
    private void scheduleStatsReport() {
        try {
            // Computes the delay until a random moment between 00:05 and 00:10 in UTC+8, based on
            // server time, then reposts itself after each report so the report repeats once a day.
            long interval = 24 * 3600 * 1000L;   //一天的间隔
            // 按东八区计算到次日零点的时间
            long offset = (ServerTime.getTime(this) + 8 * 3600 * 1000L) % interval;
            long randomTime = (long) (300000.0 * Math.random());
            // Continuing that example: 86,400,000 - 79,200,000 + 300,000 + a random value below
            // 300,000 gives a delay of 7,500,000 to 7,800,000 ms, about 2 h 5 min to 2 h 10 min.
            long delayTime = interval - offset + 5 * 60 * 1000L + randomTime;
            Log.d("sean", "delayTime = " + delayTime);
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    StatsReporter.report(appContext);
                    scheduleStatsReport();
                }
            }, delayTime);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public boolean isActivityReady() {
        return activityReady;
    }

    public void showBootImage() {
        if (bootImage != null) bootImage.setVisibility(View.VISIBLE);
        bootImage.setBackgroundResource(R.drawable.bg_400);
        android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) bootImage.getLayoutParams();
        layoutParams.leftMargin = ScreenParameter.getFitWidth(this, 454);
        layoutParams.topMargin = ScreenParameter.getFitHeight(this, 612);
        layoutParams.width = ScreenParameter.getFitWidth(this, 826);
        layoutParams.height = ScreenParameter.getFitHeight(this, 95);
        bootImage.setLayoutParams(layoutParams);
    }

    public void showDeviceImage() {
        if (bootImage != null) {
            bootImage.setVisibility(View.VISIBLE);
        }
        bootImage.setBackgroundResource(R.drawable.ic_hqgw_device);
        android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) bootImage.getLayoutParams();
        layoutParams.leftMargin = ScreenParameter.getFitWidth(this, 48);
        layoutParams.topMargin = ScreenParameter.getFitHeight(this, 644);
        layoutParams.width = ScreenParameter.getFitWidth(this, 387);
        layoutParams.height = ScreenParameter.getFitHeight(this, 59);
        bootImage.setLayoutParams(layoutParams);
    }

    public void hideBootImage() {
        if (bootImage != null) {
            bootImage.setVisibility(View.GONE);
        }
    }

    private void onSoLoaded() {
    }

    @Override
    public void onReinit(boolean needReinit) {
        // A false argument means no work; a true one reloads the SO server and then reruns
        // initLive.
        if(!needReinit) return;
        startSoThenInit(this);
    }

    /**
     * 有关初始化方法
     */
    private void initLive(Context cxt) {

        // Playback starts here only when the guide page has already been turned off in
        // preferences; otherwise starting is left to the guide flow.
        activityReady = true;
        if (!PrefUtil.getBoolean("is_show_bootpage", true))
            //不显示引导页时直接开始播放
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //直播启动播放
                    liveController.startToPlay();
                }
            });
        NetworkInfo2.requestLocation(cxt, new SoManagerUtil.OnLoadListener() {
            @Override
            public void onComplete() {
                // The province is stored only when none is saved yet, and at most one suffix is
                // removed: "省" if present, otherwise "市"; for example "广东省" is saved as "广东".
                String province = NetworkInfo2.getProvince(cxt);
                //保存在本地
                if (PrefUtil.getString("province") == null && !TextUtils.isEmpty(province)) {
                    if (province.contains("省"))
                        province = province.replace("省", "");
                    else if (province.contains("市"))
                        province = province.replace("市", "");
                    LogUtil.i(TAG, "provinceName = " + province);
                    PrefUtil.putString("province", province);
                }
            }
        });
        // Advert-related setup runs off the main thread, because loadExitInfo may block while
        // fetching the exit JSON from the SO bridge.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (ComponentContext.mIsAdEnable) {
                    registerPackageReceiver();
                    if (!loadExitInfo()) {
                        ThreadUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Retries when the first fetch returns nothing: up to ten rounds,
                                // each checking, sleeping one second and checking again, so
                                // roughly twenty attempts over about ten seconds; an interrupted
                                // sleep is ignored and the loop carries on.
                                for(int i=0;i<10;i++){
                                    if(loadExitInfo()){
                                        LogUtil.i("exit info has been fetched ");
                                        return;
                                    }else{
                                        LogUtil.e("exit info is null");
                                    }
                                    try {
                                        Thread.sleep(1000);
                                        if (loadExitInfo()) return;
                                    }catch (Throwable th){}
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    private boolean loadExitInfo() {
        // Returns true as soon as the JSON string is non-empty, even if parsing stops partway;
        // false only when there is nothing to parse yet, which triggers the retry loop in
        // initLive.
        String exitJson = SoManagerBridge.getExitJson();
        LogUtil.i(TAG, "exitJson = " + exitJson);
        if (!TextUtils.isEmpty(exitJson)) {
            try {
                JSONArray jsonArray = new JSONArray(exitJson);
                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject itemJson = jsonArray.getJSONObject(k);
                    // Missing keys fall back to 0 for optInt and an empty string for optString, so
                    // a sparse entry still produces an ExitInfo.
                    int app = itemJson.optInt("app");
                    String icon = itemJson.optString("icon");
                    String bg = itemJson.optString("bg");
                    String title = itemJson.optString("title");
                    String titleId = itemJson.optString("titleId");
                    String subTitle = itemJson.optString("subTitle");
                    String score = itemJson.optString("score");
                    String action = itemJson.optString("action");
                    String extras = itemJson.optString("extras");
                    String pkname = itemJson.optString("pkname");
                    String apkurl = itemJson.optString("apkurl");
                    int focusOnDown = itemJson.optInt("focusOnDown");
                    String channelVid = itemJson.optString("channelVid");
                    String appname = itemJson.optString("appname");
                    String applogo = itemJson.optString("applogo");

                    // The optional "data" array holds the entry's sub-items; when it is absent or
                    // empty, items stays an empty list rather than null.
                    JSONArray dataArray = itemJson.optJSONArray("data");

                    ExitInfo item = new ExitInfo(app, icon, bg, title, titleId, subTitle, score, action, extras, pkname, apkurl, channelVid, appname, applogo);
                    item.focusMode = focusOnDown;
                    item.items = new ArrayList<>();
                    if (dataArray != null && dataArray.length() > 0) {
                        LogUtil.i(TAG, "exitTop --- = " + dataArray.length());
                        for (int index = 0; index < dataArray.length(); index++) {
                            JSONObject itemjson = dataArray.optJSONObject(index);
                            String topIcon = itemjson.optString("icon");
                            String topTitle = itemjson.optString("title");
                            String topTitleId = itemjson.optString("titleId");
                            String topSubTitle = itemjson.optString("subTitle");
                            String topScore = itemjson.optString("score");
                            String topAction = itemjson.optString("action");
                            String topExtras = itemjson.optString("extras");
                            String topPkname = itemjson.optString("pkname");
                            ExitInfo.ExitItemInfo exitTopItem = item.new ExitItemInfo(topIcon,
                                    topTitle, topTitleId, topSubTitle, topScore,
                                    topAction, topExtras, topPkname);
                            item.items.add(exitTopItem);
                        }
                        LogUtil.i(TAG, "exitTop--size --- = " + item.items.size());
                    }
                    // Same monitor as the synchronized nextExitInfo, so the main thread never
                    // reads the list while it is being added to.
                    synchronized (this) {
                        exitInfoList.add(item);
                    }
                }
                // This advances exitIndex from -1 to 0, so the default dialog shows the first
                // entry and the next rotation moves on to the second.
                defaultExitInfo = nextExitInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Round-robin over the parsed entries: with three entries, successive calls return index 0, 1,
     * 2, 0 and so on; returns null while the list is empty.
     */
    private synchronized ExitInfo nextExitInfo() {
        if (exitInfoList != null && exitInfoList.size() > 0) {
            if (exitIndex < 0) {
                exitIndex = 0;
            } else {
                exitIndex = (exitIndex + 1) % exitInfoList.size();
            }
            return exitInfoList.get(exitIndex);
        }
        return null;
    }


    private void startSoThenInit(final Context cxt) {
        //so初始化
        SoManagerUtil.startSoServer(cxt.getApplicationContext(), new SoManagerUtil.OnLoadListener() {
            @Override
            public void onComplete() {
                initLive(cxt);
            }
        });
    }

    /**
     * Extras are forwarded only when present, so an intent without extras leaves the controller's
     * current arguments untouched.
     */
    private void applyIntentExtras(Intent intent) {
        Bundle bundle = intent.getExtras();
        LogUtil.i(TAG, "initData-->bundle = " + bundle + " this = " + this);
        if (bundle != null) {
            controller.setArguments(bundle);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyIntentExtras(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume-->isShowBootPage = " + showBootPage);
        // The guide page is skipped in touch mode and on Android 8.0 (API 26); clearing the flag
        // keeps it from relaunching on every resume.
        if (showBootPage && videoView != null && !videoView.isInTouchMode() && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            Log.d(TAG, "isShowBootPage  show bootPage");
            startActivity(new Intent(this, GuidePageActivity.class));
            showBootPage = false;
        } else {
            // Posted so that it runs after the current lifecycle callback finishes.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (controller != null) {
                        LogUtil.i(TAG, "mControllerManager.onResume()-->");
                        controller.onResume();
                    } else {
                        // When there is no controller, the guide-page preference is switched off
                        // so that the next initLive starts playback straight away.
                        if (PrefUtil.getBoolean("is_show_bootpage", true)) {
                            PrefUtil.putBoolean("is_show_bootpage", false);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != controller) {
                    controller.onPause();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 退出app
     */
    @Override
    protected boolean exitApp() {
        // finish is posted so that it runs after the current message; true reports that the exit
        // request was handled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        return true;
    }

    /**
     * 换台
     */
    @Override
    protected boolean switchChannel(boolean prev) {
        // In each of these command overrides the base class handles the request when the
        // controller is not a LiveControllerManager.
        if (controller instanceof LiveControllerManager) {
            ((LiveControllerManager) controller).changeChannel(prev);
            return true;
        } else {
            return super.switchChannel(prev);
        }
    }

    /**
     * 换源
     */
    @Override
    protected boolean switchSource() {
        if (controller instanceof LiveControllerManager) {
            ((LiveControllerManager) controller).changeSource();
            return true;
        } else {
            return super.switchSource();
        }
    }

    /**
     * 切换硬解软解
     */
    @Override
    protected boolean switchDecodeType(String index) {
        // A non-numeric index such as "abc" makes parseInt throw; the exception is caught and the
        // request goes to the base class.
        if (controller instanceof LiveControllerManager) {
            try {
                ((LiveControllerManager) controller).changeDecodeType(Integer.parseInt(index));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return super.switchDecodeType(index);
            }
        } else {
            return super.switchDecodeType(index);
        }
    }

    /**
     * 切换屏幕比例
     */
    @Override
    protected boolean switchScaleSize(String videoScale) {
        // Falls back to the base class in the same way as switchDecodeType when the scale value is
        // not an integer.
        if (controller instanceof LiveControllerManager) {
            try {
                ((LiveControllerManager) controller).changeScaleSize(Integer.parseInt(videoScale));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return super.switchScaleSize(videoScale);
            }
        } else {
            return super.switchScaleSize(videoScale);
        }
    }

    @Override
    protected boolean isVuiSupported() {
        return true;
    }

    /**
     * 快进
     */
    @Override
    protected boolean seek(long ms) {
        // The millisecond value is narrowed to int because the controller's seek takes an int.
        if (controller instanceof LiveControllerManager) {
            ((LiveControllerManager) controller).seek((int) ms);
            return true;
        } else {
            return super.seek(ms);
        }
    }

    /**
     * 快进退
     */
    @Override
    protected boolean seekTo(long ms) {
        if (controller instanceof LiveControllerManager) {
            ((LiveControllerManager) controller).seekTo((int) ms);
            return true;
        } else {
            return super.seekTo(ms);
        }
    }

    /**
     * vui开始
     */
    @Override
    protected boolean vuiPlay() {
        if (controller instanceof LiveControllerManager) {
            ((LiveControllerManager) controller).vuiPlay();
            return true;
        } else {
            return super.vuiPlay();
        }
    }

    /**
     * vui暂停
     */
    @Override
    protected boolean vuiPause() {
        if (controller instanceof LiveControllerManager) {
            ((LiveControllerManager) controller).vuiPause();
            return true;
        } else {
            return super.vuiPause();
        }
    }

    /**
     * vui菜单
     */
    @Override
    public boolean vuiMenu() {
        if (controller instanceof LiveControllerManager) {
            ((LiveControllerManager) controller).showMainController();
            return true;
        } else {
            return super.vuiMenu();
        }
    }

    @Override
    public void finish() {
        // Teardown runs after super.finish, and any exception is caught and printed so the
        // activity still finishes.
        super.finish();
        try {
            if (keyguardLock != null) keyguardLock.reenableKeyguard();
            unregisterPackageReceiver();
            LogUploader.getInstance(this.appContext).stop();
            // Drops every pending runnable on this handler, including the reset of backPressedOnce
            // and any queued controller resume or pause.
            handler.removeCallbacksAndMessages(null);
            // 销毁的时候把弹出的广告都去掉
            PopupAdManager.getInstance(this).clearMessages();
            if (videoView != null) videoView.stop();
            activityReady = false;
            boolean isFromThird = false;
            try {
                stopService(new Intent(this, SoketSpeedService.class));
                stopService(new Intent(this, BackupService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A session not launched from a third party stops the SO server; a third-party launch,
            // or a missing controller, calls SoManagerUtil.exit instead. Either way the static
            // sSoManager reference is then cleared.
            if (null != liveController && !liveController.isFromThird()) {
                SoManagerUtil.stopSoServer();
            } else {
                SoManagerUtil.exit();
                isFromThird = true;
            }
            SoManagerUtil.sSoManager = null;
            LogUtil.i(TAG, "isFromThird =  " + isFromThird);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showTsTip() {
        tsTipView.setVisibility(View.VISIBLE);
    }

    public void hideTsTip() {
        tsTipView.setVisibility(View.GONE);
    }

    /**
     * With left and right reversed they zap: right to the next channel, left to the previous.
     */
    public void handleLeftRightKey(boolean right) {
        // For example, right gives switchChannel(false), which LiveControllerManager.changeChannel
        // receives as "not previous".
        switchChannel(!right);
    }

    /**
     * 返回键依次关闭节目弹窗、广告弹窗，都未显示时弹出退出对话框
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtil.i(TAG, "xwkey-->VstLiveActivity-->dispatchKeyEvent code = " + event.getKeyCode() + " action = " + event.getAction());

        // During the first five seconds after onCreate, select and enter keys are consumed until
        // the controller's data is loaded; after that they pass through either way. For example, a
        // press at 3 s with no data is swallowed, while one at 6 s is dispatched.
        if (isNavigationKey(event.getKeyCode())) {
            long current = System.currentTimeMillis();
            if (liveController == null || (!liveController.isDataInit() && (current - createTime < 5 * 1000))) {
                LogUtil.i(TAG, "block show list, data not init");
                return true;//如果还没初始化完成不给显示面板
            }
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 返回键 统计路径
            StatsReporter.reportPage(this, "VstLiveActivity");
        }

        // This branch applies only to the key-down event during live playback; the key-up and
        // every other key fall through to the TV-tip resend and normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && liveController != null
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK && liveController.isLive()) {
            // The ad popup is looked up again on every back press, because PopupAdManager may have
            // shown or replaced it since the last one.
            adPopup = PopupAdManager.getInstance(
                    appContext).getPopupWindow();
            ProgramPop pop = PopupManager.getInstance().getActiveProgramPop();
            // A program popup is closed first only when no advert popup is showing; when both are
            // visible, the advert goes first and the program popup goes on the next press.
            if ((adPopup == null || (adPopup != null && !adPopup.isShowing())) && pop != null && pop.isShowing()) {
                pop.dismiss();
                return true;
            }
            if (adPopup != null && adPopup.isShowing()) {
                adPopup.dismiss();
                return true;
            }
            if (pop == null || !pop.isShowing()) {
                showExitDialog();
                return true;
            }
        }
        ((LiveControllerManager) controller).resendTsTip();
        return super.dispatchKeyEvent(event);
    }

    private void showExitDialog() {
        ReportUtil.report(this, liveController.getFullEntry("返回"));
        LogUtil.e(TAG, "mExitDialog = " + exitDialog);
        // The shop dialog is used only after an advert has prepared successfully; otherwise the
        // plain dialog is created on first use or loaded with the queued recommendation.
        if (shopDialogReady && shopExitDialog != null) {
            shopExitDialog.setEventPrefix(liveController.getEntry());
            shopExitDialog.show();
            if (adPrepared && exitAd != null) {
                exitAd.show();
            }
        } else {
            if (exitDialog == null) {
                // The first dialog is built with defaultExitInfo, which may still be null if the
                // exit JSON has not arrived yet.
                initExitDialog();
            } else if (pendingExitInfo != null) {
                exitDialog.setExitInfo(pendingExitInfo);
                pendingExitInfo = null;
            }
            exitDialog.setEventPrefix(liveController.getEntry());
            exitDialog.show();
        }
    }

    private boolean backPressedOnce;

    public void handleBackPress() {
        // A second press within 1500 ms of the first stops the sub-page player, reports the exit
        // and performs the default back action; otherwise a toast is shown and the flag is armed
        // until the delayed reset.
        if (backPressedOnce) {
            stopProgramPlay();
            reportBackExit();
            super.onBackPressed();
        } else {
            Toast.makeText(this, "再按一次退出视频播放！", android.widget.Toast.LENGTH_LONG).show();
            backPressedOnce = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 1500);
        }
    }

    private void reportBackExit() {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("recommend_type", "连按退出");
        map.put("menu_title", "退出");
        MobclickAgent.onEvent(appContext, "live_back_show_click", map);
    }

    /**
     * 终止子页播放界面
     */
    public void stopProgramPlay() {
        if (liveController != null) {
            liveController.exitAnalyProgramPlay();
        }
    }

    /**
     * The exit dialog's layout lacks its views: the dialog shows without its recommendation.
     */
    public void onExitDialogError() {
        LogUtil.e(TAG, "exit dialog layout error");
    }

    public void watchShopChannel(String vid) {
       changeChannel(vid, true);
    }

    public void changeChannelByVid(String vid){
        changeChannel(vid, false);
    }

    public void changeChannel(String vid, boolean isShopChannel) {
        if (liveController != null) {
            // The lookup accepts either a vid or a channel number; the shop flags are set only
            // after the switch has been requested.
            LiveChannel liveChannel = liveController.getChannelByVidOrNum(vid);
            liveController.changeChannel(liveChannel, false);
            if (isShopChannel) {
                liveController.mIsWatchExitShopChannel = true;
                liveController.mIsFromShopActivity = true;
            }
        }
    }

    /**
     * Only select-type keys count here: D-pad centre, space, enter and numpad enter.
     */
    private boolean isNavigationKey(int code) {
        return code == KeyEvent.KEYCODE_DPAD_CENTER ||
                code == KeyEvent.KEYCODE_SPACE ||
                code == KeyEvent.KEYCODE_ENTER ||
                code == KeyEvent.KEYCODE_NUMPAD_ENTER;
    }

    public void registerPackageReceiver() {
        // Any earlier receiver is unregistered first, so repeated calls do not leave duplicate
        // registrations on appContext.
        unregisterPackageReceiver();
        packageReceiver = new AppListenerReceiver();

        IntentFilter filterPackage = new IntentFilter();

        filterPackage.addAction(Intent.ACTION_PACKAGE_ADDED);

        filterPackage.addAction(Intent.ACTION_PACKAGE_REMOVED);

        // Package added and removed broadcasts carry package: URIs, so without this scheme the
        // filter would match none of them.
        filterPackage.addDataScheme("package");

        appContext.registerReceiver(packageReceiver, filterPackage);
    }

    public void unregisterPackageReceiver() {
        if (packageReceiver != null) {
            appContext.unregisterReceiver(packageReceiver);
        }
    }

    private void initExitDialog() {
        exitDialog = new ExitDialog(appContext, defaultExitInfo);
        exitDialog.setListener(new ExitDialog.ExitListener() {
            @Override
            public void onDismiss() {
                // With zero or one entry there is nothing to rotate, so the dialog keeps showing
                // the same recommendation.
                if (exitInfoList != null && exitInfoList.size() > 1) {
                    pendingExitInfo = nextExitInfo();
                }
            }
        });
    }

    private void initShopExitDialog(ExitInfo exitInfo) {
        shopExitDialog = new ExitDialog(appContext, exitInfo);
        shopExitDialog.setListener(new ExitDialog.ExitListener() {
            @Override
            public void onDismiss() {
                // Closing the shop dialog discards the shown advert and builds a fresh one, which
                // resets shopDialogReady and gives the dialog blank data until the new advert
                // prepares.
                if (adPrepared && exitAd != null) {
                    exitAd.close();
                    exitAd = null;
                    initExitAd();
                }
            }
        });
    }

    private void initExitAd() {
        // Does nothing while an advert already exists or when ads are disabled, since adBuilder is
        // then null.
        if (exitAd == null && adBuilder != null) {
            shopDialogReady = false;
            initShopExitDialog(createEmptyExitInfo());// 加载广告时，先用空的数据代替
            try {
                // The advert is drawn inside the shop dialog's movie container at 600 by 400 fit
                // units; if build throws, exitAd stays null and only the plain dialog will be
                // used.
                exitAd = adBuilder.viewGroup(shopExitDialog.getMovieContainer())
                        .width(ScreenParameter.getFitSize(appContext, 600))
                        .heigth(ScreenParameter.getFitSize(appContext, 400))
                        .adId(AdConfig.QUIT_AD_ID)
                        .listen(new AdListener() {
                            @Override
                            public void success(String path) {
                                Log.d(TAG, "tvblack quit success");
                            }

                            @Override
                            public void failure() {
                                Log.d(TAG, "tvblack quit failure");
                            }

                            @Override
                            public void click(String path) {
                                Log.d(TAG, "tvblack quit click");
                            }

                            @Override
                            public void prepare(boolean success) {
                                // Only a successful prepare makes the shop dialog eligible; a
                                // failed prepare leaves shopDialogReady unchanged.
                                adPrepared = success;
                                if(adPrepared){
                                    shopDialogReady = true;
                                }
                                Log.d(TAG, "tvblack quit prepare");
                            }

                            @Override
                            public void jump() {
                                Log.d(TAG, "tvblack quit jump");
                            }
                        })
                        .closeListen(null)
                        .build(Builder.Type.APP_QUIT);
            } catch (Exception e) {
                Log.d(TAG, "构建退出广告错误");
            }
        }
    }

    private ExitInfo createEmptyExitInfo() {
        // Blank placeholder used while the advert loads: every string is empty and items is null,
        // not an empty list.
        ExitInfo emptyInfo = new ExitInfo(11, "", "", "", "", "",
                "", "", "", "", "", "", "", "");
        emptyInfo.items = null;
        return emptyInfo;
    }
}
