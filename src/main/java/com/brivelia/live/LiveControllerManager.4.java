package com.brivelia.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tvblack.tv.ad.iface.Ad;
import com.umeng.analytics.MobclickAgent;
import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.dev.common.prefs.PlayerPrefs;
import com.brivelia.dev.common.prefs.PrefUtil;
import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.NetworkInfo2;
import com.brivelia.dev.common.util.ThreadUtil;
import com.brivelia.dev.common.util.Utils;
import com.brivelia.dev.common.widget.LoadingPop;
import com.brivelia.dev.common.widget.NoticePop;
import com.brivelia.live.controller.EpgController;
import com.brivelia.live.controller.EpgView;
import com.brivelia.live.controller.LiveController;
import com.brivelia.live.controller.PopupManager;
import com.brivelia.live.controller.TimeShiftController;
import com.brivelia.live.channel.ChannelStore;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.live.db.LiveDbHelper;
import com.brivelia.live.db.MainLiveDBHelper;
import com.brivelia.player.Media.PlayerListener;
import com.brivelia.player.Media.VideoView;
import com.brivelia.player.overlay.AdsManager;
import com.brivelia.player.overlay.DynamicAdsManager;
import com.brivelia.player.overlay.LayoutSlot;
import com.brivelia.player.overlay.OverlayItem;
import com.brivelia.player.menu.MenuController;
import com.brivelia.player.menu.QQController;
import com.brivelia.player.menu.SeekController;
import com.brivelia.player.menu.SettingController;
import com.brivelia.player.notice.NoticeInfo;
import com.brivelia.player.notice.NoticeManager;
import com.brivelia.player.parse.SoManagerBridge;
import com.xw.app.main.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：Live 主框架
 *
 */
public class LiveControllerManager extends LiveController implements LoadingPop.ILoadingControl, NoticePop.INoticeControl,
		EpgView.EpgListener, TimeShiftController.TimeShiftCallback, EpgController.EpgCallback,
		PlayerListener.OnCompletionListener, PlayerListener.OnInfoListener, PlayerListener.OnErrorListener,
		PlayerListener.OnPreparedListener {

	private static final String TAG;
	private static boolean ENABLE_AUTO_TEST_SOURCE;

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
	private MenuController mMenuController;
	private SettingController mSettingController;
	private QQController mQQController;
	/** 数据库帮助类 */
	private MainLiveDBHelper mLiveDBHelper = null;
	private ChannelStore mDTVHelper;
	/** 是否反转上下 */
	private boolean isReverseUpDown = false;
	/** 是否反转左右 */
	private boolean isReverseLeftRight = false;
	/** 手势处理 */
	private GestureDetector mGestureDetector = null;
	/** 是否显示频道号 */
	private boolean isShowChannelNo = false;
	/** 播放时间 */
	private long mPlayTime = 0;
	/** 是否已经初始化数据了 */
	private boolean isInitData = false;
	/** 是否已经成功初始化数据了 */
	private boolean isInitSuccess = false;
	/** 播放进度 */
	private int mSeekPosition = 0;
	/** 是否正在缓冲 */
	private boolean mIsBuff;
	/* 是否已经显示提示布局 */
	private boolean isShowTips = false;
	private boolean isShowEpgTips = false;
	private  int mShowLiveTipsCount = 0;
	private  int mShowLiveEpgTipsCount = 0;
	private boolean hasGetPcCustom = false;
	private VstLiveActivity mVstLivePlayer;
	private int mPlaySuccessCount = 0;
	/**公告播放相关对象**/
	private NoticeManager mNoticeManager;
	private Ad mPlayAd;
	private  DynamicAdsManager mDynamicAdsManager;
	private AdsManager mAdsManager;
	private LayoutSlot mDynamicAdsInfo;
	private boolean mIsRepeatShow = true;
	private boolean mIsFromThird = false;
	private int mLastChangeKey = KeyEvent.KEYCODE_DPAD_UP;
	private boolean mIsEnableAutoNextChannel = false;
	private int mP2pRetryCount = 0;
	private int mP2pRetryDefaultCount = 0;

	class HideAdReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.brivelia.live.reserve.HideADReceiver".equals(intent.getAction())) {
				// Hides the dynamic ads and refreshes them with false, as when they are hidden.
				isShowAds = false;
				if (mDynamicAdsManager != null && mDynamicAdsInfo!=null) {
					mDynamicAdsManager.refresh(mDynamicAdsInfo, false);
				}
			}
		}
	}

	private void noticePlayFail() {
		LiveChannel srcChannel = mChannel;
		if (srcChannel != null) {
			Bundle playFailBundle = new Bundle();
			playFailBundle.putString("name",srcChannel.name);
			playFailBundle.putString("vid",srcChannel.vid);
			playFailBundle.putInt("successCount",mPlaySuccessCount);
			SoManagerBridge.noticePlayFail(playFailBundle);

			// Logs a source test failure only if no play ever succeeded.
			if (ENABLE_AUTO_TEST_SOURCE && mPlaySuccessCount == 0) {
				String info = "jordan444, " + srcChannel.name + " " + srcChannel.code + " " + srcChannel.type + " " + srcChannel.vid + " 源全都不能播放";
				printTestLog(info);
			}
		}
	}

	class TimeShiftUrlTask implements Runnable{
		private String url = null;
		private int timeOffset;
		public TimeShiftUrlTask(String url , int timeOffset) {
			this.url = url;
			this.timeOffset = timeOffset;
		}
		@Override
		public void run() {
			int ts = ServerTime.getCurrentTime(mContext);
			// The offset is subtracted from the current server time, e.g. 600 gives a position 600
			// units back. The URL goes to the handler as message 25.
			String finalUrl = SoManagerUtil.getTimerShiftUrl(url, ts-timeOffset);
			LogUtil.i(TAG, "ts-->finalUrl = " + finalUrl);
			mHandler.sendMessage(mHandler.obtainMessage(25, finalUrl));
		}
	}
	class ShowAdReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.brivelia.live.reserve.ShowADReceiver".equals(intent.getAction())) {
				updateAdData(intent.getExtras());
			}
		}
	}

	/** 缓冲超时后重试 p2p 源或切换到下一个源 */
	private void checkIsBuff(){
		// Runs a one-second tick after a one-second delay; each call resets the timeout and
		// source-switch counters, so one call handles at most one timeout.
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
		          // Only one buffering timer should run: a different earlier timer is cancelled on
		          // the first tick.
		          if (mOldBuffTimer != null && !timer.equals(mOldBuffTimer)) {
		            mOldBuffTimer.cancel();
		          }
		          // A second of buffering counts only while still buffering on the same channel
		          // and not cancelled by onPause. Otherwise the timer is cancelled, but this tick
		          // still runs to the timeout check below.
		          if ((mIsBuff) && (liveChanelEquals(channel, mChannel)) && (!mIsCancelTimer)) {
		            mBuffTime++;
		          } else {
		            timer.cancel();
		          }
		          if (mBuffTime < timeoutSecond)
		            return;
		          if (mPlayerFlag == 0 && mChannel.urls.length > 0) {
					  mHandler.post(new Runnable() {
						  @Override
						  public void run() {
							  String url = mChannel.urls[mChannel.urlIndex];
							  LogUtil.i(TAG, "mP2pRetryCount = " + mP2pRetryCount + " url = " + url);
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
							  // Wraps to the first source, e.g. urlIndex 2 of 3 urls gives 0.
							  int index = (mChannel.urlIndex + 1) % mChannel.urls.length;
							  mBuffchangeCount++;
							  // Compared against length - 1, so the first timeout switches source
							  // and the next one gives up. With 3 urls: count 1 < 2 switches,
							  // count 2 does not. With 1 or 2 urls no source change happens at
							  // all.
							  if (mBuffchangeCount < mChannel.urls.length - 1) {
								  changeLiveSource(index, true);
							  } else {
								  // Moves on in the last direction the user changed channel, so a
								  // dead channel is skipped the same way. The counter is reset for
								  // the new channel.
								  if (mIsEnableAutoNextChannel) {
									  showLiveToast(mContext, mContext.getString(R.string.chang_next_channel));
									  changeChannelUpOrDown(mLastChangeKey);
									  mBuffchangeCount = 0;
								  }
							  }
						  }
					  });
		          } else if ((mChannel.tsUrls != null) && (mChannel.tsUrls.length > 0) && (mPlayerFlag == 2)) {
		            // The next time-shift index is computed on the timer thread, before the switch
		            // is posted, and wraps like the live index.
		            final int index = (mChannel.tsIndex + 1) % mChannel.tsUrls.length;
		            mHandler.post(new Runnable() {
		              @Override
					  public void run() {
		                mBuffchangeCount += 1;
		                // Unlike live sources, every time-shift source is tried before falling
		                // back to live playback of the same channel.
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
		          // After a timeout has been handled, this timer stops; a new buffering check
		          // needs another call.
		          timer.cancel();
		        }
		      }
		      , 1000L, 1000L);
		    }
	}

	private int mBuffTime;
	private int mBuffchangeCount;
	private Timer mOldBuffTimer;

	/** 初始化所有 controller */
	private void initController() {
		// Each controller is created once per instance; re-attaching reuses it under the same key.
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

	public void setSomeVariate(boolean value, String key) {
		LogUtil.i(TAG, "value = "+ value +",key = " + key);
		// Unknown keys are ignored. These values are not saved here, and onResume reloads them
		// from PrefUtil.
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

	@Override
	public void onAttached() {
		super.onAttached();
		LogUtil.i(TAG, "onAttached");
		// Must run before writeTipsCount in onDetached, or the saved count would restart from
		// zero.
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
		initController();
		// Sent only after the DB helpers and controllers exist.
		mHandler.sendEmptyMessage(0);
		initAndRegisterReceiver();
	}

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
			// The first-launch flag is cleared before playing, so a failed start is not retried as
			// a first launch.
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
			boolean isInitSoLoad = mVstLivePlayer.isSoLoaded();
			LogUtil.i(TAG, "isInitSoLoad = "+isInitSoLoad);
			if(isInitSoLoad) {
				hasGetPcCustom = initPcCustom();
				initCustomChannel();
				LogUtil.i(TAG, "mPlayerFlag = " + mPlayerFlag + ",mChannel = " + mChannel);
				// Flags 0 and 1 both restart the current channel; flag 2 resumes time shift at the
				// saved shift position.
				if (mPlayerFlag == 0) {
					changeChannel(mChannel, false);
				} else if (mPlayerFlag == 1) {
					changeChannel(mChannel, false);
				} else if (mPlayerFlag == 2) {
					changeTsPlay(getShiftPosition());
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Makes the buffering timer cancel itself on its next tick.
		mIsCancelTimer = true;
		LogUtil.i(TAG, "onPause");
		if (mPlayer != null){
			mPlayer.pause();
			// A pending message 15 is dropped before message 16 hides the loading view, so loading
			// cannot reappear after pause.
			mHandler.removeMessages(15);
			LogUtil.i(TAG, "onPause-->HIDE_LOADING");
			mHandler.sendEmptyMessage(16);
		}
		// Stopping P2P runs off the calling thread.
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
			// The position must be read before the player is paused for good.
			mSeekPosition = (int) mPlayer.getPosition();
			mPlayer.onPasue();
		}
	}

	@Override
	public void onDetached() {
		super.onDetached();
		LogUtil.i(TAG, "onDetached isFromThird = " + mIsFromThird);
		hide();
		writeTipsCount();
		// Pending handler work is dropped before the DB helpers close, so no queued message runs
		// against closed helpers.
		mHandler.removeCallbacksAndMessages(null);
		mRecommendHandler.removeCallbacksAndMessages(null);
		mRecodeHelper.close();
		mLiveDBHelper.close();
		unregisterReceiver();
		PopupManager.getInstance().hideAllPops();
		// Launched from a third party, the so layer exits entirely; otherwise only its server is
		// stopped.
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

	@Override
	public void setVideoPlayer(VideoView videoPlayer) {
		super.setVideoPlayer(videoPlayer);
		LogUtil.i(TAG, "mPlayer = " + mPlayer);
		// Registered after super.setVideoPlayer, which sets mPlayer.
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnInfoListener(this);
		mPlayer.setOnErrorListener(this);
		initProgramAd();
	}

	public void repeatShow(String vid) {
		LogUtil.i(TAG,"vid --- = "+vid+",mVid ---= "+mChannel.vid);
		// Only a vid matching the current channel triggers message 75.
		if (TextUtils.equals(mChannel.vid, vid)) {
			mIsRepeatShow = true;
			mHandler.sendMessage(mHandler.obtainMessage(75, true));
		}
	}

	public void isRepeatShow(boolean isRepeatShow) {
		LogUtil.i(TAG,"popupadmsg -- mIsRepeatShow = "+mIsRepeatShow);
		mIsRepeatShow = isRepeatShow;
	}

	private void dynamicShowAds(final boolean isClick) {
		if (mDynamicAdsManager == null)
			mDynamicAdsManager = new DynamicAdsManager(mPlayer, mDynamicAdsInfo);
		if (mDynamicAdsInfo != null) {
			mDynamicAdsManager.load(mDynamicAdsInfo, mChannel, new DynamicAdsManager.DynamicAdsCallback() {
				@Override
				public void onLoaded(LiveChannel liveContectBean, final LayoutSlot dynamicAdsInfo) {
					// Ad refresh runs on the handler thread, not in the load callback.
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

	@Override
	public void showAds(String filter) {
		if (mAdsManager == null)
			mAdsManager = new AdsManager(mPlayer);
		mAdsManager.load(filter, mChannel, new AdsManager.AdsCallback() {
			@Override
			public void onLoaded(LiveChannel sourceLiveChannel, ArrayList<OverlayItem> danmuga) {
				// Results that arrive after a channel change are dropped.
				if (liveChanelEquals(sourceLiveChannel, mChannel)) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mAdsManager.setItems(danmuga);
							mAdsManager.show();
						}
					});
				}
			}
		});
	}

	@Override
	public void showNotice(NoticeInfo info) {
		if (mNoticeManager == null)
			mNoticeManager = new NoticeManager(mPlayer);
		mNoticeManager.setNotice(info);
		mNoticeManager.show();
	}

	@Override
	public void hideBanAndNotice() {
		// Clears banner and notice only if their managers exist; a null filter or notice never
		// creates one.
		if (mAdsManager != null)
			showAds(null);
		if (mNoticeManager != null)
			showNotice(null);
	}

	 private void readTipsCount() {
			int version=Utils.getVersionCode(mContext);
			String value=PrefUtil.getString("live_tips");
			if(!TextUtils.isEmpty(value)) {
				String[] codeCount=value.split("#");
				// Stored as "versionCode#count"; any other shape is ignored and the count keeps
				// its current value.
				if (codeCount != null && codeCount.length == 2) {
					int versionCode=0;
					try {
						versionCode = Integer.parseInt(codeCount[0]);
						mShowLiveTipsCount = Integer.parseInt(codeCount[1]);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					// Counts from another app version are discarded. "120#3" yields 3 only while
					// the version code is 120. If the version part fails to parse, versionCode
					// stays 0 and the count is reset.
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
	 private void writeTipsCount() {
			int version = Utils.getVersionCode(mContext);
			// A count is only incremented and saved if the tip was shown in this session. It is
			// tagged with the current version so readTipsCount can reset it after an update.
			if (isShowTips) {
				mShowLiveTipsCount+=1;
				PrefUtil.putString("live_tips", version + "#" + mShowLiveTipsCount);
			}
			if (isShowEpgTips) {
				mShowLiveEpgTipsCount+=1;
				PrefUtil.putString("live_epg_tips", version + "#" + mShowLiveEpgTipsCount);
			}
	 }
}
