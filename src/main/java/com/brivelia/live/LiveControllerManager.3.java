package com.brivelia.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.nagasoft.player.UrlChanged;
import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.dev.common.preference.PrefUtil;
import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.NetworkInfo2;
import com.brivelia.dev.common.util.NumberUtil;
import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.dev.common.util.ThreadUtil;
import com.brivelia.dev.common.util.Utils;
import com.brivelia.dev.common.widget.LoadingPop;
import com.brivelia.dev.common.widget.NoticePop;
import com.brivelia.dev.common.widget.Toast;
import com.brivelia.live.config.DomainConfig;
import com.brivelia.live.controller.EpgController;
import com.brivelia.live.controller.EpgView;
import com.brivelia.live.controller.LiveController;
import com.brivelia.live.controller.PopupManager;
import com.brivelia.live.controller.TimeShiftController;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.live.db.LiveType;
import com.brivelia.net.OkHttpManager;
import com.brivelia.player.Media.VideoPlayer;
import com.brivelia.player.parse.PlayerConfig;
import com.xw.app.main.R;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class LiveControllerManager extends LiveController implements LoadingPop.ILoadingControl, NoticePop.INoticeControl, EpgView.EpgListener, TimeShiftController.TimeShiftCallback, EpgController.EpgCallback,
        VideoPlayer.OnCompletionListener, VideoPlayer.OnErrorListener, VideoPlayer.OnInfoListener, VideoPlayer.OnPreparedListener
{
	private static boolean ENABLE_AUTO_TEST_SOURCE;
	private static final String TAG = LiveControllerManager.class.getSimpleName();

	public static final LiveType CUSTOM_TYPE = new LiveType("频道", -100, "自建频道", "自建");
	public static final LiveType FAV_TYPE = new LiveType("频道", -101, "我的收藏", "收藏");
	public static final LiveType HOT_TYPE = new LiveType("频道", -102, "热门频道", "热门");
	public static final LiveType CITY_TYPE = new LiveType("频道", -103, "省内频道", "省内");
	public static final LiveType ALL_TYPE = new LiveType("频道", -104, "全部频道", "全部");
	public static final LiveType DTV_TYPE = new LiveType("频道", -105, "数字电视", "数字");
	public static final LiveType LOCAL_TYPE = new LiveType("频道", -200, "本地测试", "本地");

	private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	private TimeZone mChinaZone = TimeZone.getTimeZone("Asia/Shanghai");

	private static Handler mTaskHandler = null;
	private Context mContext = null;
	private String mEpgLocalPath = null;
	private String mOriginPlayUrl = null;
	private int mChangeCount = 0;
	private String mArea = null;

	/**
	 * One "live_epg" thread is started when the class loads and shared by every instance; nothing
	 * here quits it, so tasks posted to mTaskHandler run one at a time on it.
	 */
	static
	{
		HandlerThread handlerThread = new HandlerThread("live_epg");
		handlerThread.start();
		mTaskHandler = new Handler(handlerThread.getLooper());
	}

	public  void setIsCancelTimer(boolean mIsCancelTimer) {
		this.mIsCancelTimer = mIsCancelTimer;
	}

	private VstLiveActivity mVstLivePlayer;
	private ImageView mWelcomeView;
	public LiveControllerManager(Context context)
	{
		super(context);
		mContext = context;
		mVstLivePlayer = (VstLiveActivity) mContext;
		// DAY_FORMAT is static, so setting the zone here changes it for every user; "yyyyMMdd"
		// days then follow Shanghai time whatever the device zone is.
		DAY_FORMAT.setTimeZone(mChinaZone);
		mEpgLocalPath = mContext.getFileStreamPath("mEpgObj").getAbsolutePath();
		mUmengChannel = Utils.getUmengChannel(mContext);
		mArea = getAreaStr();
		Log.d(TAG,"mUmengChannel1111="+mUmengChannel);
	}
	private int mSecond;
	private Timer mOldTimer;
	private long nextTime = 0L;
	/**
	 * True when more than 20 seconds have passed since the last real decode type change; nextTime
	 * starts at 0, so it is true until a change happens.
	 */
	public boolean isChangeDecod(){
		return System.currentTimeMillis() - nextTime > 20 * 1000 ;
	}
	@Override
	protected void setDecodeType(int decodeType) {
		// Only an actual change restarts the 20 second window.
		if (mPlayer.getmDecodeType() != decodeType) {
			nextTime = System.currentTimeMillis();
		}
		super.setDecodeType(decodeType);
	}
	@Override
	public void checkPlayerState() {
		if(isAutoChangeSource) {
			mSecond = 0;
			Timer timer = new Timer();
			final int timeOutSecond = getTimeoutSecond();
			mIsCancelTimer = false;
			final LiveChannel startChannel = mChannel;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Each tick cancels an older poll that a newer checkPlayerState call replaced,
					// so only the latest timer keeps counting.
					if (mOldTimer != null && !timer.equals(mOldTimer)) {
						mOldTimer.cancel();
					}
					// Cancel only stops later ticks; the rest of this tick still runs. The channel
					// captured at start tells whether the user switched channels meanwhile.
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

	                    // Only states 0 and 1 count toward the timeout. For example, with a 15
	                    // second timeout, the fifteenth tick still in state 0 triggers a source
	                    // change.
	                    if ((state == 1 || state == 0) && mSecond >= timeOutSecond) {
	                    Log.e(TAG, "超时换源");
	                    // Resetting nextTime makes isChangeDecod return true right away after a
	                    // timeout.
	                    nextTime =0;
	                    mSecond = 0;
	                    // mPlayerFlag: 0 live, 2 time shift, 1 playback
	                    if (mPlayerFlag == 0  && mChannel.urls.length > 0) {
	                        // The index wraps, so with 3 urls and urlIndex 2 the next source is 0.
	                        final int nextSource = (mChannel.urlIndex + 1) % mChannel.urls.length;
	                        // The change is posted to mHandler so it leaves the Timer thread.
	                        mHandler.post(new Runnable() {
	                            @Override
	                            public void run() {
	                                autoChangeSource(true, nextSource, true);
	                            }
	                        });

	                    } else if (mChannel.tsUrls != null && mChannel.tsUrls.length > 0 && mPlayerFlag == 2) {
	                        final int tsUrlIndex = (mChannel.tsUrlIndex + 1) % mChannel.tsUrls.length;
	                        mHandler.post(new Runnable() {
	                            @Override
	                            public void run() {
	                                // mChangeCount counts time shift switches. With 3 tsUrls the
	                                // first two timeouts try the next ts source, and the third
	                                // returns to live and resets the count.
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
	                    if(mPlayerFlag == 1) {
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
	 * Moves to the next source until mChangeCount reaches urls.length - 1. After that it moves to
	 * the adjacent channel only if auto next channel is enabled, and otherwise does nothing. Test
	 * logging runs only when ENABLE_AUTO_TEST_SOURCE is set.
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
					+ mChannel.key + " " + mChannel.id + " " + result + sourceInfo + mOriginPlayUrl);
		}
		if (mChangeCount < mChannel.urls.length - 1) {
			mIsSaveLastLiveQuality = false;
			changeLiveSource(nextSource, true);
		} else if (mIsEnableAutoNextChannel) {
			showLiveToast(mContext, mContext.getString(R.string.chang_next_channel));
			mIsSaveLastLiveQuality = false;
			if (ENABLE_AUTO_TEST_SOURCE) {
				printTestLog("kim111, " + mChannel.name + " " + mChannel.number + " " + mChannel.key + " " + mChannel.id
						+ " 测试完毕，自动切到下一个频道");
			}
			noticePlayFail();
			// The direction follows the last channel key, which defaults to up.
			changeChannelUpOrDown(mLastChangeKey);
			mChangeCount = 0;
		}
	}

	// The setting looks like "15秒"; the number before "秒" is used, but never less than 15 seconds.
	private int getTimeoutSecond() {
		// For example "30秒" gives 30 and "10秒" gives 15.
		return Math.max(15, NumberUtil.parseInt(PrefUtil.getString("connect_timeout", "15秒").split("秒")[0]));
	}

	private int mLastChangeKey = KeyEvent.KEYCODE_DPAD_UP;

	class SpeedChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("live.intent.action.Speed_Changed_BROADCAST".equals(action)) {
				// A missing extra sets the speed to 0.
				mSpeed = intent.getIntExtra("SPEED", 0);
			}
		}
	}

	class PushPlayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.brivelia.live.ACTION.PUSH.PLAY".equals(action)) {
				// The pushed url is stored before the current channel is reloaded.
				mPushUrl = intent.getStringExtra("url");
				changeChannel(mChannel);
			}
		}
	}

	class ShowAdReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.brivelia.live.reserve.ShowADReceiver".equals(action)) {
				updateAdData(intent.getExtras());
			}
		}
	}

	class HideAdReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.brivelia.live.reserve.HideADReceiver".equals(action)) {
				isShowAds = false;
				if(mDynamicAdsManager !=null && mDynamicAdsInfo!=null){
                    mDynamicAdsManager.setAdVisible(mDynamicAdsInfo, false);
                }
			}
		}
	}

	private boolean mIsFirstInitCustom = true;
	class TimeShiftUrlTask implements Runnable
	{
		private String url = null;
		private int timeOffset;

		public TimeShiftUrlTask(String url, int timeOffset)
		{
			this.url = url;
			this.timeOffset = timeOffset;
		}

		@Override
		public void run()
		{
			// The time shift start is the server's current time minus the offset; the built url is
			// handed back as message 25.
			String finalUrl = SoManagerUtil.getTimerShiftUrl(url, ServerTime.getCurrentTime(mContext) - timeOffset);
			LogUtil.i(TAG, "ts-->finalUrl = " + finalUrl);
			mHandler.sendMessage(mHandler.obtainMessage(25, finalUrl));
		}
	}

	private Runnable handleError = new Runnable() {
		@Override
		public void run() {
			LogUtil.i(TAG, "handleLivePlayerError -->handleError");
			handleLivePlayerError();
		}
	};

	private void callVstLivePlayerHideImg400() {
		if (!"10790".equals(mChannel.id)) {
			mVstLivePlayer.hideImg400();
		}
	}

    private void playBackAddressExection(){
        showLiveToast(mContext, mContext.getString(R.string.play_playback_url_error));
        LogUtil.i(TAG, "PLAY_PLAYBACK_URL-->HIDE_LOADING");
        mHandler.sendEmptyMessage(16);
        PopupManager.getInstance().hideLogoPop();
        // Falls back to the live flag after a failed playback url.
        mPlayerFlag = 0;
    }

	/**
	 * Built once at class load, so a base url set later is not picked up. Name, url, area and
	 * model are url-encoded; id, ip and error code go in as they are.
	 */
	private static String ERROR_URL = DomainConfig.getInstance().getBaseUrl() + "/logs/live?vid=%1$s&chname=%2$s&url=%3$s&ip=%4$s&area=%5$s&mac=%6$s&errorCode=%7$s";
	private int mErrorCode;
	Runnable postErrorToServer = new Runnable() {
		
		@Override
		public void run() {
			// Both the channel and the origin url are needed to fill the query. The request runs
			// on ThreadUtil, and its reply is not used.
			if(mChannel != null && mOriginPlayUrl != null) {
				ThreadUtil.execute(new Runnable() {
					
					@Override
					public void run() {
						String errorUrl = String.format(ERROR_URL,
								mChannel.id,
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
			// The changed url is forwarded as message 26 so mHandler deals with it instead of the
			// caller's thread.
			mHandler.sendMessage(mHandler.obtainMessage(26, url));
		}
	};

	private Runnable initTask = new Runnable() {

		@Override
		public void run() {
			boolean result = initData();
			LogUtil.i(TAG, "result = " + result);
			// initData runs wherever this task is posted, and its result comes back as message 1.
			mHandler.sendMessage(mHandler.obtainMessage(1, result));
		}
	};
	private boolean mIsEnableAutoNextChannel = false;
    private LiveChannel mLastChannel = null;
	private boolean isRetry = true;
	private int mP2pRetryCount = 0;
	private int mP2pRetryDefaultCount = 0;
	private int mCustomChannelCount = -1;
	private String mLastAnalyticTypeName = null;
	private Runnable mNextRunable = new Runnable() {
		@Override
		public void run() {
			if(ENABLE_AUTO_TEST_SOURCE) {
				Toast.makeText(mContext, "自动测试下一个源").show();
				if(mChannel != null && mChannel.urls != null) {
					// In test mode the source index wraps like the timeout path; a channel without
					// urls moves one channel up instead.
					final int nextSource = (mChannel.urlIndex + 1) % mChannel.urls.length;
					autoChangeSource(false, nextSource, false);
				}else {
					changeChannelUpOrDown(KeyEvent.KEYCODE_DPAD_UP);
				}
			}
		}
	};

	private Runnable mSavePlayRunnable = new Runnable() {
		
		@Override
		public void run() {
			LiveType type = getLiveType();
				if(type != null) {
					if(mChannel != null && mChannel.source == "频道") {
						// Played time leaves out paused time: start at 0 ms, now 100000, paused
						// 20000 gives 80000.
						savePlayTime(mChannel.name, type.name, System.currentTimeMillis() - mStartTime - mPauseTime);
					}
				}
			postSaveLastPlayChannel(60000);
		}
	};

	private boolean isLoadAdFinish = false;
    private  boolean hasShowAd = false;
    private boolean hasCloseAd = false;
	private boolean hasShowXfAd = false;
	private long playTime = 0;
	private long mShowAdTime = PlayerConfig.getShowAdTime();
	private void addWelcomeView()
	{
		RelativeLayout mVideoView = (RelativeLayout) mPlayer.getParent();
		// The old view is removed first, because adding a view that already has a parent throws.
		if (mWelcomeView != null) {
			try {
				mVideoView.removeView(mWelcomeView);
			} catch (Exception e) {
			}
		}
		// Earlier pending message 80 is dropped, so only one fires, 5 seconds after the latest
		// call.
		mHandler.removeMessages(80);
		mHandler.sendEmptyMessageDelayed(80, 5 * 1000);

		// The ImageView is created once and reused on later calls.
		if (mWelcomeView == null) {
			mWelcomeView = new ImageView(mContext);
			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mWelcomeView.setLayoutParams(lps);
		}
		mWelcomeView.setScaleType(ImageView.ScaleType.CENTER);
		mWelcomeView.setPadding(ScreenParameter.getFitWidth(mContext,500), ScreenParameter.getFitHeight(mContext,217), 0, 0);
		mWelcomeView.setImageResource(R.drawable.ic_yaokong);
		mVideoView.addView(mWelcomeView,new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	private void removeWelcome() {
		// Removes only when attached, so calling it twice does nothing the second time.
		if (mWelcomeView != null && mWelcomeView.getParent() != null) {
			RelativeLayout mVideoView = (RelativeLayout) mPlayer.getParent();
			mVideoView.removeView(mWelcomeView);
		}
	}

	private boolean isErrorUrl(String url) {
		// Null, empty, "stop" and "NULL" all count as unusable; the match is case-sensitive.
		if (TextUtils.isEmpty(url) || "stop".equals(url) || "NULL".equals(url)) {
			return true;
		}
		return false;
	}

	private long mStartTime;
	private long mPauseTime;
}
