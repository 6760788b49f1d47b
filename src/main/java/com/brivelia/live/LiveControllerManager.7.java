package com.brivelia.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.umeng.analytics.MobclickAgent;
import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.dev.common.pref.PrefUtil;
import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ThreadUtil;
import com.brivelia.dev.common.widget.LoadingPop;
import com.brivelia.dev.common.widget.NoticePop;
import com.brivelia.live.channel.ChannelStore;
import com.brivelia.live.controller.EpgController;
import com.brivelia.live.controller.EpgView;
import com.brivelia.live.controller.LiveController;
import com.brivelia.live.controller.PopupManager;
import com.brivelia.live.controller.TimeShiftController;
import com.brivelia.live.db.Epg;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.live.db.LiveType;
import com.brivelia.live.huibo.data.HuiboController;
import com.brivelia.live.log.TestLogWriter;
import com.brivelia.live.popupad.PopupAdManager;
import com.brivelia.player.Media.VideoPlayer;
import com.xw.app.main.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LiveControllerManager extends LiveController implements LoadingPop.ILoadingControl,
		NoticePop.INoticeControl, EpgView.EpgListener, TimeShiftController.TimeShiftCallback,
		EpgController.EpgCallback,
		VideoPlayer.OnCompletionListener,
		VideoPlayer.OnErrorListener, VideoPlayer.OnInfoListener,
		VideoPlayer.OnPreparedListener {

	private static final String TAG;
	private static final SimpleDateFormat DAY_FORMAT;
	private Context mContext = null;
	public static final LiveType CUSTOM_TYPE;
	public static final LiveType FAV_TYPE;
	private LiveType mType = ALL_TYPE;
	private ChannelStore mDTVHelper;
	private int mWheelEpgKeyCode = -1;
	public HuiboController mHuibo = null;
	private boolean isReverseUpDown = false;
	private long mReserveChangeTime = 0;
	private boolean mIsPreparedShowAd;

	private String mPushUrl = null;
	private int mShiftPosition = 0;
	private boolean isBuffering = false;

	private ArrayList<Integer> mInvalidLiveSources = new ArrayList<>();
	private ArrayList<Integer> mInvalidTsSources = new ArrayList<>();

	private int mAutoChangeSourceTime = 8 * 1000;
	private Epg mCurrentLiveEpg;
	private int mPlaySuccessCount = 0;
	private boolean mIsRepeatShow = true;

	private boolean isShowAds = false;
	private int mLastChangeKey = KeyEvent.KEYCODE_DPAD_UP;
	private boolean mIsEnableAutoNextChannel = false;
	private LiveChannel mLastChannel = null;
	private long mStartTime;
	private long mPauseTime;
	private boolean isRetry = true;
	private int mP2pRetryCount = 0;
	private int mP2pRetryDefaultCount = 0;

	private String mAdsData;

	private static boolean ENABLE_AUTO_TEST_SOURCE = false;

	class PushPlayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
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
				mSpeed = intent.getIntExtra("SPEED", 0);
			}
		}
	}

	class HideAdReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.brivelia.live.reserve.HideADReceiver".equals(intent.getAction())) {
				isShowAds = false;
				if (mDynamicAdsManager != null && mDynamicAdsInfo != null) {
					mDynamicAdsManager.setAdsVisible(mDynamicAdsInfo, false);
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

	class TimeShiftUrlTask implements Runnable {
	    
	    private String url = null;
	    private int timeOffset;
	    
	    public TimeShiftUrlTask(String url, int timeOffset) {
        	this.url = url;
        	this.timeOffset = timeOffset;
        }

        @Override
        public void run() {
        	String finalUrl = SoManagerUtil.getTimerShiftUrl(this.url
        			, ServerTime.getServerTime(mContext) - this.timeOffset);
        	LogUtil.i(TAG, "ts-->finalUrl = " + finalUrl);
        	mHandler.sendMessage(mHandler.obtainMessage(25, finalUrl));
        }
    }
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

	private int getIndexOfChannel(LiveType type, LiveChannel liveChannel) {
		if (type != null && liveChannel != null) {
			ArrayList<LiveChannel> liveChannels = getChannelsByType(type);
			if (liveChannels != null) {
				return liveChannels.indexOf(liveChannel);
			}
		}
		return 0;
	}
	private void changeChannel(LiveChannel liveChannel){
		mLastChangeKey = KeyEvent.KEYCODE_CHANNEL_UP;
		changeChannel(liveChannel,true);
	}
	public void changeChannel(boolean next) {
		if (this.mChannel != null) {
			ArrayList<LiveChannel> liveChannels = getChannelsByType(mType);
			if (liveChannels != null && liveChannels.size() > 0 && liveChannels.contains(mChannel)) {
				int totalChannelSize = liveChannels.size();
				int currentIndex = liveChannels.indexOf(mChannel);
				int newIndex = (currentIndex + (next ? -1 : 1) + totalChannelSize) % totalChannelSize;
				if (ENABLE_AUTO_TEST_SOURCE && currentIndex == totalChannelSize -1 && !next) {
					ENABLE_AUTO_TEST_SOURCE = false;
					printTestLog("-----------自动测试结束--总共" + totalChannelSize
							+ "个频道--系统时间:" + new Date(ServerTime.getServerTime(mContext)).toLocaleString()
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

	public void changeChannel(LiveChannel channel,boolean isShiftBack) {
		try {
			// 切换频道时统计上一个频道的播放时长
			if (mLastChannel != null) {
				if (mStartTime > 0) {
					LogUtil.i(TAG, "big--pause-->" + mPauseTime);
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

		mPlaySuccessCount = 0;
		mIsEnableAutoNextChannel = true;
		mCurrentLiveEpg = null;
		isShowAds = false;
		mIsPreparedShowAd = false;
		mIsRepeatShow = true;

		this.hideBanAndNotice();
		this.mHandler.sendMessage(this.mHandler.obtainMessage(75,false));
		this.mHandler.sendMessage(this.mHandler.obtainMessage(76,false));

		try {
			if (channel != null) {
				this.resetPlayerDecoder();
				final String epgAdUrl = SoManagerUtil.channelBarLogo(channel.vid);
				LogUtil.i(TAG, "requestEpgInfo --- getCurrentEpg");
				long systemTime = ServerTime.getServerTime(mContext);
				final String day = DAY_FORMAT.format(new Date(systemTime));
				LogUtil.i(TAG, "requestEpgInfo --mName = " + channel.name);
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

				if (!this.isReverseUpDown) {
					LogUtil.i(TAG, "isReverseUpDown = " + isReverseUpDown);
					this.mHandler.sendMessageDelayed(
							this.mHandler.obtainMessage(30, 0, 0), 2600);
				}
				else {
					LogUtil.i(TAG, "isReverseUpDown = " + isReverseUpDown);
					this.mHandler.sendMessage(this.mHandler
							.obtainMessage(30, 0, 0));
				}
				callVstLivePlayerHideImg400();
				mAdsData = null;
				LogUtil.i(TAG, "changeChannle channel=" + channel);
				PopupManager.getInstance().hideNoticePop();
				PopupManager.getInstance().hideProgramPops();
				LiveChannel preChannel = this.mChannel;
				this.mPlayerFlag = 0;
				this.mChannel = channel;
				this.mShiftPosition = 0;
				this.isBuffering = false;
				this.clearHuibo();
				this.clearTimeShift();
				this.mHandler.sendEmptyMessage(61);
				this.mHandler.sendEmptyMessage(13);

				LogUtil.i(TAG,"showPopupAd-HIDE_EPG_WINDOW");
				this.mHandler.sendEmptyMessage(31);

				if (preChannel.isDtv) {
					Log.d(TAG, "kai-preChannel.isDtv="+ this.mChannel.isDtv);
					if (this.mChannel.isDtv) {
						this.mPlayer.stop();
						this.mDTVHelper.switchDtv(this.mChannel);
						this.mHandler.sendEmptyMessage(15);
						LogUtil.i(TAG,"isDtv-->HIDE_LOADING");
						this.mHandler.sendEmptyMessageDelayed(16,2500);
						return;
					}
					this.mDTVHelper.leaveDtv();
				} else {
					if (this.mChannel.isDtv) {
						// 关闭播放器
						this.mPlayer.stop();
						this.mDTVHelper.playDtv(this.mChannel);
						this.mHandler.sendEmptyMessage(15);
						LogUtil.i(TAG, "isDtv-->HIDE_LOADING");
						this.mHandler.sendEmptyMessageDelayed(16, 2500);
						return;
					}
				}

				this.mAutoChangeSourceTime = 8 * 1000;
				isRetry = true;
				mP2pRetryCount = mP2pRetryDefaultCount;

				PopupManager.getInstance().refreshLoading();

				String url = null;
				mInvalidLiveSources.clear();
				mInvalidTsSources.clear();

				if (this.mPushUrl != null) {
					url = this.mPushUrl;
					this.mPushUrl = null;
				} else {
					int channelUrlCount = channel.urls == null ? 0
							: channel.urls.length;
					if (channelUrlCount > 0) {
						if (channel.urlIndex >= channelUrlCount
								|| channel.urlIndex < 0) {
							channel.urlIndex = 0;
						}
						url = channel.urls[channel.urlIndex];

						// 获取用户设置的历史清晰度
						String k = channel.vid;
						String q = PrefUtil.getString(k, "");
						String q2 = PrefUtil.getString("last_live_quality", "");

						// 有历史清晰度则处理，无则默认
						if (!TextUtils.isEmpty(q)) {
							boolean isFind = false;
							int index = 0, cachei = 0;
							String cacheurl = url;
							for (int i = 0; i < channelUrlCount; i++) {
								String u = channel.urls[i];
								if (TextUtils.equals(u, q)) {
									isFind = true;
									index = i;
									url = u;
									break;
								} else if (u.contains(q2)
										&& TextUtils.isEmpty(cacheurl)) {
									cachei = i;
									cacheurl = u;
								}
							}
							if (!isFind) {
								index = cachei;
								url = cacheurl;
							}
							channel.urlIndex = index;// 记得设置urlIndex，其他地方用得到
						} else {
							if (!TextUtils.isEmpty(q2)) {
								for (int i = 0; i < channelUrlCount; i++) {
									String u = channel.urls[i];
									if (u.contains(q2)) {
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
				int delay = isShiftBack ? 50 : 0;
				this.mHandler.sendMessageDelayed(this.mHandler
						.obtainMessage(20, url), delay);// 播放直播
				this.mHandler.removeMessages(77);
			}
		} catch (Throwable e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			// 重置切换码率的标识
			isChangeDecode = false;
		}

	}
	@Override
	public void changeTsPlay(int tsValue) {
		PopupAdManager.getInstance(mContext).dismissPopup();
		if (this.mChannel != null && this.mChannel.tsUrls != null && this.mChannel.tsUrls.length > 0) {
			this.mPlayerFlag = 2;
			this.mHandler.removeCallbacksAndMessages(null);
			this.mHandler.sendEmptyMessage(13);
			LogUtil.i(TAG,"showPopupAd--HIDE_EPG_WINDOW");
			this.mHandler.sendEmptyMessage(31);
			this.mHandler.sendEmptyMessage(61);
			this.mAutoChangeSourceTime = 8 * 1000;
			isRetry = true;
			PopupManager.getInstance().refreshLoading();

			String tsUrl = this.mChannel.tsUrls[this.mChannel.tsIndex];
			LogUtil.i(TAG, "ts-->tsValue = " + tsValue + ",url = " + tsUrl);
			Message msg = this.mHandler.obtainMessage(24, tsValue, 0, tsUrl) ;
			this.mHandler.sendMessage(msg);
		}
	}

	private String getDecodeUrl(String url){
		return getDecodeUrl(url,false);
	}
	private String getDecodeUrl(String url,boolean isChange){
		String m = url;
		// "soft:" 前缀的地址强制使用软解
		if (mDecodeType == 102) {
			if (url.startsWith("soft:")) {
				mPlayerDecoder = 101;
				m = url.substring(5);
			}
		}
		return m;
	}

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

	private void retryPlay() {
		isRetry = false;
		if (this.mPlayerFlag == 0) {
			String url = mChannel.urls[mChannel.urlIndex];
			if (!TextUtils.isEmpty(url) && !url.startsWith("soft:") && mDecodeType == 102) {
				if (100 == mPlayerDecoder) mPlayerDecoder = 101;
				else mPlayerDecoder = 100;
			}
			String u = getDecodeUrl(url);
			this.mHandler.sendMessage(this.mHandler.obtainMessage(20, u));
		} else if (this.mPlayerFlag == 2) {
			String tsUrl = this.mChannel.tsUrls[this.mChannel.tsIndex];
			Message msg = this.mHandler.obtainMessage(24,getShiftPosition(),0, tsUrl);
			this.mHandler.sendMessage(msg);
		}
		this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(51),6 * 1000);
	}

	private void handleLivePlayerError(){
		if (this.mChannel == null || this.mChannel.isDtv) {
			return;
		}

		if (this.mPlayerFlag == 0) {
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
					mIsCancelTimer = true;
		        	this.changeLiveSource(newIndex,true);
				} else if (mIsEnableAutoNextChannel) {
					noticePlayFail();
					changeChannel(mLastChangeKey == KeyEvent.KEYCODE_CHANNEL_UP);
					showLiveToast(mContext,mContext.getString(R.string.live_channel_error));
					if (ENABLE_AUTO_TEST_SOURCE) {
						printTestLog("milo111， " + mChannel.name + " " + mChannel.number + " " + mChannel.group + " " + mChannel.vid + "  播放失败，自动切到下一个频道");
					}
				}
			}
		} else if (this.mPlayerFlag == 2) {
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
		} else if (this.mPlayerFlag == 1) {
			playBackToLive();
		}
	}
}
