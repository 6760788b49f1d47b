package com.brivelia.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tvblack.tv.ad.iface.Ad;
import com.umeng.analytics.MobclickAgent;
import com.brivelia.AppConfig;
import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.dev.common.pref.PrefUtil;
import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.Utils;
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
import com.brivelia.live.epg.EpgManager;
import com.brivelia.live.pop.EditChannelPop;
import com.brivelia.live.pop.EditCustomPop;
import com.brivelia.live.popupad.PopupAdManager;
import com.brivelia.player.Media.VideoPlayer;
import com.brivelia.player.menu.SettingController;
import com.brivelia.player.parse.SoManagerBridge;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LiveControllerManager extends LiveController implements  
			LoadingPop.ILoadingControl, NoticePop.INoticeControl, EpgView.EpgListener, TimeShiftController.TimeShiftCallback, EpgController.EpgCallback, VideoPlayer.OnCompletionListener,
			VideoPlayer.OnErrorListener, VideoPlayer.OnInfoListener, VideoPlayer.OnPreparedListener {

	private static final String TAG;
	
	private Context mContext = null;

	private Ad mPlayAd;
	
	private EpgView mMainController = null;
	private SettingController mSettingController;
	private TimeShiftController mTsController = null;

	private VstLiveActivity mVstLivePlayer;
	
	
	class HideAdReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.brivelia.live.reserve.HideADReceiver".equals(intent.getAction())){
				isShowAds = false;
				if(null != mDynamicAdsManager && null != mDynamicAdsInfo)
					mDynamicAdsManager.showAds(mDynamicAdsInfo, false);
			}
		}
	}
	
	class ShowAdReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.brivelia.live.reserve.ShowADReceiver".equals(intent.getAction())){
				updateAdData(intent.getExtras());
			}
		}
	}
	
	class TimeShiftUrlTask implements Runnable {

		private int timeOffset;
		private String url = null;

		public TimeShiftUrlTask(String url, int timeOffset) {
			this.url = url;
			this.timeOffset = timeOffset;
		}

		@Override
		public void run() {
			long serverTime = ServerTime.getTime(mContext);
			String finalUrl = SoManagerUtil.getTimerShiftUrl(url, serverTime
					- timeOffset);
			LogUtil.i(TAG, "ts-->finalUrl = " + finalUrl);

			mHandler.sendMessage(mHandler.obtainMessage(
					25, finalUrl));
		}
	}

	/**
	 * Checks run in a fixed order: reversed left/right, long-press confirm, confirm release, then
	 * first-press keys. Moving a branch changes which handler wins a key.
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

		// This branch takes every left/right ACTION_DOWN, repeats included, so the time-shift
		// branch below never sees these keys while reversed.
		if(isReverseLeftRight && event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)){
			((VstLiveActivity)mContext).handleLeftRightKey(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
			return true;
		}
		
		// Long-press must be tested before the release branch below, or a long press would also
		// open the channel list.
		if(event.isLongPress() && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)){
			show("MenuController");
			MobclickAgent.onEvent(mContext, "30param_live_count", "直播设置菜单");
			return true;
		}
		
		// A visible popup ad takes the confirm release first. The channel list opens only when no
		// ad is showing.
		if(event.getRepeatCount() == 0 && isConfirmKey(event.getKeyCode()) && event.getAction() == KeyEvent.ACTION_UP){
			mIsFristShowOkNotice = false;
			removeWelcome();
			PopupWindow popupWindow = PopupAdManager.getInstance(mContext).getPopupWindow();
			if(popupWindow!=null&&popupWindow.isShowing()){
				PopupAdManager.getInstance(mContext).handleAdClick();
				return true;
			}
			mHandler.sendEmptyMessage(60);
			mMainController.setAutoHideTime(10*1000);
			if(mShowLiveEpgTipsCount < 2){
				mHandler.sendEmptyMessageDelayed(71, 1000);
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
		
		// Everything below handles only the first ACTION_DOWN, and only after startToPlay has set
		// isInitPlayer. Repeats, releases and keys pressed before playback go to the superclass.
		if(!isFirstDown || !isInitPlayer)
			return super.dispatchKeyEvent(event);

		// Digit keys tune by number only for channels whose source is "频道". For other sources the
		// digits fall through.
		if(mChannel!= null && "频道".equals(mChannel.source) && isNum){
			handlerNumKey(keyCode);
			return true;
		}
		
		// A mPlayerFlag of 1 opens seeking instead of time shift. The key is consumed even when
		// the "live_singleskyworth" channel shows nothing.
		if (!isReverseLeftRight && AppConfig.timeShiftEnabled && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
			if (mPlayerFlag == 1) {
				show("seekController");
			} else if (!"live_singleskyworth".equals(mUmengChannel)) {
				show("timeShiftController", -1);
				MobclickAgent.onEvent(mContext, "30param_live_count", "直播时移");
			}

			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (mPlayerFlag == 1) {
				show("seekController");
			} else {
				mLastChangeKey = keyCode;
				changeChannelUpOrDown(keyCode);
			}
			return true;
		}
		// Down is consumed in every mode, but with a mPlayerFlag of 1 it does nothing.
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (mPlayerFlag == 0){
				mLastChangeKey = keyCode;
				changeChannelUpOrDown(keyCode);
			}
			else if (mPlayerFlag == 2 && AppConfig.timeShiftEnabled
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
		// Back closes, in order, a playing ad, the open settings page, any shown panel, then
		// leaves time shift or playback review. With none of these it goes to the superclass.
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
			else if (mPlayerFlag != 0) {
				//从时移或回看退回到直播
				changeChannel(mChannel, false);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Touches are always consumed, even when no gesture detector is set, so they never reach the
	 * default handling.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(null != mGestureDetector)
			mGestureDetector.onTouchEvent(ev);
		return true;
	}

	private EditChannelPop mEditChannelPop = null;
	private EditCustomPop mEditCustomPop = null;
	private boolean isReverseLeftRight = false;
	private GestureDetector mGestureDetector = null;
	private String mKeyNumString = "";

	/**
	 * Each digit re-arms message 14 for one second, so it fires one second after the last digit.
	 * At most four digits are kept: pressing 1,2,3,4,5 shows "1234".
	 */
	private void handlerNumKey(int keyCode){
		if(PopupManager.getInstance().initNumberPop(mContext) == null)
			return;
		mHandler.removeMessages(14);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(14), 1000);
		// key codes 7..16 are the digits 0..9
		if(mKeyNumString.length() < 4)
			mKeyNumString = mKeyNumString + String.valueOf(keyCode - 7);
		PopupManager.getInstance().setNumber(mKeyNumString).showAt(mAnchorView);
	}

	/**
	 * mTaskHandler is static, so this drops every queued task, including those queued by other
	 * instances.
	 */
	public void clearTask(){
		mTaskHandler.removeCallbacksAndMessages(null);
	}
	
	private static Handler mTaskHandler;
	
	private Epg mCurrentLiveEpg;
	private String mPushUrl = null;
	private boolean isInitPlayer = false;
	private boolean isInitData = false;
	private int mShowLiveTipsCount = 0,mShowLiveEpgTipsCount = 0;
	private boolean hasGetPcCustom = false;
	private boolean hasShowTip = false;
	private Bundle mBundle;
	private boolean mIsFristShowOkNotice = true;
	private boolean mIsFromThird = false;
	public static final LiveType ALL_TYPE;
	private ArrayList<LiveType> mAllTypes = new ArrayList<LiveType>();
	private LiveType mType = ALL_TYPE;
	private int mLastChangeKey = KeyEvent.KEYCODE_DPAD_UP;
	private boolean isLoadAdFinish = false;
	
	private static final SimpleDateFormat DAY_FORMAT;
	
	private static boolean ENABLE_AUTO_TEST_SOURCE;
	
	/**
	 * This only pushes back a tip that is already pending. If none is queued, nothing is
	 * scheduled.
	 */
	public void resendTsTip(){
		if(mHandler.hasMessages(62)){
			removeAndSendMessagesDelayed(62, 10000);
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
	 * While a panel or edit pop is showing, the tip is retried every ten seconds. mChannel must be
	 * non-null once this check passes.
	 */
	private void showTsTip(){
		boolean showing = isShowing();
		LogUtil.i(TAG, "big--showTsTip = " + showing);
		if(!showing && !isEditPopShowing()){
			if(!isShowing("timeShiftController") && mChannel.tsUrls != null && mChannel.tsUrls.length > 0
					&& !"live_singleskyworth".equals(Utils.getUmengChannel(mContext))){
				int count = PrefUtil.readInt("liveNewTsTip");
				LogUtil.i(TAG, "big--showTsTip count-->" + count);
				// The guided tip shows at most three times across launches, counted in prefs, and
				// at most once per instance.
				if(count < 3 && !hasShowTip){
					show("timeShiftController", -1);
					PrefUtil.putInt("liveNewTsTip", count + 1);
					mTsController.showNewTip();
					hasShowTip = true;
				}else if(AppConfig.tsTipEnabled){
					((VstLiveActivity)mContext).showTimeShiftHint();
				}
				mHandler.sendEmptyMessageDelayed(63, 10000);
			}
			return;
		}
		mHandler.sendEmptyMessageDelayed(62, 10000);
	}
	
	public boolean isDataInit(){
		return isInitData;
	}
	
	/**
	 * Channels match by vid alone. A null on either side means no match.
	 */
	private boolean liveChanelEquals(LiveChannel c1, LiveChannel c2){
		if(c1 == null || c2 == null)
			return false;
		if(c1.vid.equals(c2.vid))
			return true;
		return false;
	}
	/**
	 * A request is made only when no schedule is cached for that date. It is put at the front of
	 * the task queue, ahead of older tasks.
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
	private void setEpgWindowText(){
		if(mChannel!=null && PopupManager.getInstance().isProgramShowing()){
			Epg curEpg = peekCurrentEpg(mChannel);
			Epg nextEpg =  peekNextEpg(mChannel);
			PopupManager.getInstance().setUseSecond(isLoadAdFinish);
			PopupManager.getInstance().updateProgramInfo(curEpg, nextEpg);
		}
	}
	
	private void getEpgInfo(LiveChannel channel, String date, long time) {
		Epg epg = peekCurrentEpg(channel, date, time);
		if(epg == null)
			requestEpgInfo(mChannel, date);
		
	}

	/**
	 * The channel travels with message 72, which is sent five seconds after the request.
	 */
	public void getCurrentEpg(){
		mCurrentLiveEpg = peekCurrentEpg(mChannel);
		if(mCurrentLiveEpg == null){
			LogUtil.i(TAG, "getCurrentEpg-->mCurrentLiveEpg ==null");
			Long time = ServerTime.getTime(mContext);
			String epgDate = DAY_FORMAT.format(new Date(time));
			requestEpgInfo(mChannel, epgDate);
			Message m = mHandler.obtainMessage(72);
			m.obj = mChannel;
			mHandler.sendMessageDelayed(m, 5000);
		}
	}
	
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
	
	public Epg getLiveEpg(){
		return mCurrentLiveEpg;
	}
	
	/**
	 * Returns -1 when the start-channel option is off, and callers treat that as "not set".
	 */
	private int getStartChannelVid() {
		if(PrefUtil.getBoolean("enable_start_channel", false))
			return SoManagerBridge.getStartChannelVid();
		return -1;
	}
	
	/**
	 * Order of choice: the configured start channel (skipped in auto-test mode), then the last
	 * played record, then "10001". Also "10001" when there is no record helper, no row, or a query
	 * error.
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
				cursor = mRecodeHelper.queryLastRecord();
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
				// The cursor is closed here even after the early returns above.
				if(cursor != null) {
					cursor.close();
				}
			}
		return "10001";
	}

	/**
	 * typeId comes from the saved last type. The favourite flag overrides it with -101, and a
	 * bundle "typeId" overrides both. It is forced to -1 in auto-test mode or when a start channel
	 * is set. A bundle vid always wins over the type.
	 */
	private void initArgs() {
		try {
			checkLastPlayTimeRecord();
			String vid = null ;
			int typeId = PrefUtil.getInt("last_channel_type_id", -1);
			if(PrefUtil.getBoolean("enter_live_fav", false))
				typeId = -101;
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
				ArrayList<LiveType> types = new ArrayList<LiveType>();
				String fromTag = PrefUtil.getString("type_root_from", "频道");
				// i ends up equal to the size and is reused below as the size of the filtered
				// list.
				int i,s = mAllTypes.size();
				for(i = 0;i < s; i ++){
					LiveType type = mAllTypes.get(i);
					if(type.source.equals(fromTag))
						types.add(type);
				}
				// Only types whose source matches the saved root source are searched. If no id
				// matches, mType keeps its current value.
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
						// The last played channel is used only if it belongs to the chosen type.
						// Otherwise the type's first channel is used.
						if(mChannel == null || (mChannel != null && !channels.contains(mChannel)) ) {
							mChannel = channels.get(0);
						}
					}
				}else{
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
			
			// As a final fallback, the first channel of ALL_TYPE becomes current. If that list is
			// empty too, mChannel stays null.
			if(mChannel == null){
				setChannelToFirst(ALL_TYPE);
			}
			// With the boot page enabled, playback does not start here.
			if(!PrefUtil.getBoolean("is_show_bootpage", true))
				startToPlay();
		} catch (Throwable e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	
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
	 * Does nothing until both a channel and the player exist. isInitPlayer is set once, so message
	 * 79 is sent only after the first start.
	 */
	public void startToPlay(){
		boolean playerCreated = this.mVstLivePlayer.isPlayerCreated();
		
		if(mChannel != null && playerCreated){
			hasGetPcCustom = initPcCustom();
			initCustomChannel();

			changeChannel(mChannel, false);
			if(!isInitPlayer){
				isInitPlayer = true;
				mHandler.postDelayed(new Runnable(){
					@Override
					public void run(){
						mHandler.sendEmptyMessage(79);
					}
				}, 2000);
			}

			if(mShowLiveTipsCount < 2)
				mHandler.sendEmptyMessageDelayed(70, 2000);
		}
	}

	/**
	 * Only "频道" types are checked. The view falls back to ALL_TYPE when the current type is
	 * hidden, or when the current channel was removed from it.
	 */
	public void refreshMyFav() {
		if(mType == null || mChannel == null || mRecodeHelper == null) return;
		if(!"频道".equals(mType.source)) return;
		ArrayList<Integer> types = getHideTypes();
		if(types != null && types.contains(mType.id)) {
			mType = ALL_TYPE;
			return;
		}
		ArrayList<String> needRemoves = mRecodeHelper.getRemovedVids(mType.id);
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


}
