/*
 * Abstract base for a live-TV player's settings menu. initLiveSetting registers one SettingInfo
 * per menu id in mSettings; supportSetting then shows, hides and refreshes those entries for the
 * current channel and playback mode; changeSetting routes each user choice to a handler that
 * persists it, updates the player and writes the new value back into the same entry. parseName
 * turns stored values into display labels. mUmengChannel and the AppConfig flags are read during
 * initLiveSetting, so they must be set before it runs, and it must run before the other methods
 * can find any entry.
 */
package com.brivelia.live.controller;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.umeng.analytics.MobclickAgent;
import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.dev.common.prefs.PlayerPrefs;
import com.brivelia.dev.common.prefs.PrefUtil;
import com.brivelia.dev.common.http.HttpExecutor;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ThreadUtil;
import com.brivelia.dev.common.widget.Toast;
import com.brivelia.AppConfig;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.live.db.LiveDbHelper;
import com.brivelia.player.notice.NoticeInfo;
import com.brivelia.player.menu.ControllerManager;
import com.brivelia.player.parse.SoManagerBridge;
import com.brivelia.player.playback.PlayerSettings;
import com.brivelia.player.setting.SettingInfo;
import com.brivelia.player.view.PlayerDisplayHelper;
import com.xw.app.main.R;

import java.util.ArrayList;

/**
 * Subclasses supply source switching, time-shift playback, notices and player-state checks through
 * the abstract methods. The menu ids used throughout are the integers passed to SettingInfo in
 * initLiveSetting: 0 scale, 1 decode, 2 favorite, 4 source, 5 time-shift, 6 channel, 7 app
 * setting, 8 contact, 9 version, 10 timeout and 11 feedback.
 */
public abstract class LiveController extends ControllerManager implements PlayerSettings{
	
	public static final String TAG = "c";
	
	/**直播*/
	public static final int FLAG_LIVE = 0;
	/**回放*/
	public static final int FLAG_PLAYBACK = 1;
	/**时移*/
	public static final int FLAG_TIMESHIFT = 2;
	
	/**
	 * Keyed by menu id. An id with no entry is never offered, which is why most handlers
	 * null-check what they look up.
	 */
	public SparseArray<SettingInfo> mSettings = new SparseArray<>();
	public LiveChannel mChannel = null;
	/**
	 * Holds the decode choice as shown and saved. mPlayerDecoder holds the value actually handed
	 * to the player, and changeDecodeType maps 102 to 100 there.
	 */
	public int mDecodeType = 100;
	public int mPlayerDecoder;
	/**
	 * One of the FLAG_ constants. supportSetting uses it to decide whether the live source list or
	 * the time-shift list is offered.
	 */
	public int mPlayerFlag = FLAG_LIVE;
	/**
	 * Controls whether the timeout entry is shown.
	 */
	public boolean isAutoChangeSource = true;
	/**
	 * Set when the user picks a live or time-shift source. Nothing in this class resets it.
	 */
	public boolean mIsCancelTimer = false;
	public String mLastLiveQuality = "";
	public String mLastLiveQualityUrl = "";
	public String mUmengChannel;
	public boolean mIsSaveLastLiveQuality;
	/**
	 * Defaults to 4, the first option in the scale list. changeScaleSize saves it, but
	 * initLiveSetting does not read it back.
	 */
	public int mScaleSize = 4;
	/**
	 * Must be assigned before a favorite is toggled on a channel that is neither a PC nor a local
	 * channel, because that branch calls it directly.
	 */
	public LiveDbHelper mRecodeHelper = null;
	public boolean isChangeDecode = false;
	
	public LiveController(Context context) {
		super(context);
	}
	
	/**
	 * Calling this again replaces the entries under the same ids. The decode default comes from
	 * PlayerPrefs, and the version and timeout defaults come from PrefUtil.
	 */
	public void initLiveSetting(){
		
		ArrayList<Object> sizes = new ArrayList<Object>();
		sizes.add(4);
		sizes.add(0);
		sizes.add(1);
		
		ArrayList<Object> favorites = new ArrayList<Object>();
		favorites.add(true);
		favorites.add(false);
		
		ArrayList<Object> decodes = new ArrayList<Object>();
		decodes.add(102);
		decodes.add(100);
		decodes.add(101);
		
		mDecodeType = PlayerPrefs.getDecodeType(mContext);
		mPlayerDecoder = mDecodeType;
		// The source and time-shift lists start with the single index 0. supportSetting later
		// replaces them with one index per URL of the current channel.
		ArrayList<Object> sources = new ArrayList<Object>();
		sources.add(0);
		
		ArrayList<String> types = SoManagerBridge.getFeedbackList();

		// Falls back to a fixed three-item list when the bridge returns null or an empty list.
		if (null == types|| types.size() <= 0) {
			types = new ArrayList<String>();
			types.add("崩溃闪退");
			types.add("其它问题");
			types.add("软件卡死");

		}
		
		ArrayList<Object> timeshifts = new ArrayList<Object>();
		timeshifts.add(0);
		
		ArrayList<String> contacts = new ArrayList<String>();
		contacts.add("按ok键扫码加入QQ群");
		contacts.add("123456789");
		
		ArrayList<String> channelActions = new ArrayList<String>();
		channelActions.add("添加自建频道");
		
		ArrayList<String> versions = new ArrayList<String>();
		versions.add("全面版");
		versions.add("精简版");
		// Restores the saved version name, defaulting to the first option.
		String version =  PrefUtil.getString("live_version", "全面版");
		
		ArrayList<String> appSettings = new ArrayList<String>();
		appSettings.add("软件优化");
		appSettings.add("软件更新");
		appSettings.add("设置");

		ArrayList<String> timeoutsets = new ArrayList<String>();
		// Builds ten labels in steps of five seconds: i=0 gives "15秒" and i=9 gives "60秒".
		for (int i = 0; i < 10; i++) {
			timeoutsets.add((15 + (i * 5))+"秒");
		}
		
		// Each entry gets its id, title resource, icon resource, option list and current value.
		// The id is the key under which the entry is stored below.
		SettingInfo<Integer> decode = new SettingInfo<Integer>(1, R.string.menu_controller_item_decode_set, R.drawable.ic_menu_jiema, decodes, mDecodeType);
		SettingInfo<Integer> scale = new SettingInfo<Integer>(0, R.string.menu_controller_item_scalesize_set, R.drawable.ic_menu_scale, sizes, mScaleSize);
		SettingInfo<Boolean> favorite = new SettingInfo<Boolean>(2, R.string.menu_controller_item_live_favroite_set, R.drawable.ic_menu_shouchang, favorites, false);
		SettingInfo<String> contact = new SettingInfo<String>(8, R.string.menu_controller_item_contact_set, R.drawable.ic_menu_fankui, contacts, contacts.get(1));
		// The default is the second entry, or the only one of a one-entry list; the fallback list
		// has three.
		SettingInfo<String> feedBack = new SettingInfo<String>(11, R.string.menu_controller_item_feedback_set, R.drawable.ic_xw_wtfk, types, types.get(Math.min(1, types.size() - 1)));
		SettingInfo<Integer> source = new SettingInfo<Integer>(4, R.string.menu_controller_item_source_set, R.drawable.ic_menu_yuan, sources, 0);
		SettingInfo<Integer> timeshift = new SettingInfo<Integer>(5, R.string.menu_controller_item_time_shift_set, R.drawable.ic_menu_yuan, timeshifts, 0);
		SettingInfo<String> channel = new SettingInfo<String>(6, R.string.menu_controller_item_channel_set, R.drawable.ic_menu_pdgl, channelActions, channelActions.get(0));
		SettingInfo<String> versionInfo = new SettingInfo<String>(9, R.string.menu_controller_item_version, R.drawable.ic_menu_qh, versions, version);
		SettingInfo<String> appsetting = new SettingInfo<String>(7, R.string.menu_controller_app_setting, R.drawable.ic_menu_sz, appSettings, appSettings.get(1));
		// Reads the saved timeout label, which changeTimeout writes. It falls back to "15秒", the
		// first option.
		SettingInfo<String> timeoutset = new SettingInfo<String>(10, R.string.menu_controller_item_connect_timeout_set, R.drawable.ic_menu_cs, timeoutsets, PrefUtil.getString("connect_timeout", "15秒"));
		// Decode, source, time-shift, favorite, version, app setting and timeout are always
		// registered. Scale and contact are skipped for one channel value, and channel management
		// and feedback depend on AppConfig flags.
		mSettings.put(decode.getSettingIndex(), decode);
		//单点客户不显示画面缩放
		if(!"live_singleskyworth".equals(mUmengChannel)){
			mSettings.put(scale.getSettingIndex(), scale);
		}

		mSettings.put(source.getSettingIndex(), source);
		mSettings.put(timeshift.getSettingIndex(), timeshift);
		mSettings.put(favorite.getSettingIndex(), favorite);

		if (AppConfig.channelManagerEnabled) {
			mSettings.put(channel.getSettingIndex(), channel);
		}

		//单点客户不显示联系我们
		if(!"live_singleskyworth".equals(mUmengChannel)){
			mSettings.put(contact.getSettingIndex(), contact);
		}

		if (AppConfig.enableFeedback) {
			mSettings.put(feedBack.getSettingIndex(), feedBack);
		}
		
		mSettings.put(versionInfo.getSettingIndex(), versionInfo);
		mSettings.put(appsetting.getSettingIndex(), appsetting);
		mSettings.put(timeoutset.getSettingIndex(), timeoutset);
	}
	
	/**显示设置*/
	public void showSetting(String key){
		
	}
	
	/**
	 * Runs before the menu is shown. It updates the shared entries in place and returns the same
	 * SparseArray. With no channel set, it returns them untouched.
	 */
	@Override
	public SparseArray<SettingInfo> supportSetting(){
		
		if(mChannel != null){
			SettingInfo favorite = mSettings.get(2);
			SettingInfo timeShift = mSettings.get(5);
			SettingInfo sourceInfo = mSettings.get(4);
			SettingInfo decode = mSettings.get(1);
			SettingInfo timeout = mSettings.get(10);
			
			// Only channels with this source label get the decode and favorite items, and
			// restricted channels hide both. For any other source the favorite item is hidden,
			// while the decode item keeps its previous visibility.
			if("频道".equals(mChannel.source)){
				
				if(decode != null){
					if(mChannel.isRestricted) {
						decode.setAdd(false);
					} else {
						decode.setAdd(true);
						decode.setSetting(mDecodeType);
					}
				}
				//频道收藏
				if(favorite != null){
					if(mChannel.isRestricted){
						favorite.setAdd(false);
					} else {
						favorite.setAdd(true);
						favorite.setSetting(mChannel.favorite);
					}
				}
			}else{
				if(favorite != null){
					favorite.setAdd(false);
				}
			}
			
			//重置直播源相关信息
			if(mPlayerFlag == FLAG_LIVE){
				if(timeShift != null){
					timeShift.setAdd(false);
				}
				
				if(mChannel.isRestricted){
					//不显示直播选源设置
					if(sourceInfo != null){
						sourceInfo.setAdd(false);
					}
				}else{
					ArrayList<Object> sources = new ArrayList<Object>();
					for (int i = 0; i < mChannel.urls.length; i++) {
						sources.add(i);
					}
					
					if(sourceInfo != null){
						sourceInfo.setAdd(true);
						sourceInfo.setSettings(sources);
						sourceInfo.setSetting(mChannel.urlIndex);
					}
				}
			}else if(mPlayerFlag == FLAG_PLAYBACK){
				//如果是回放的话, 不允许显示直播,时移设置
				if(sourceInfo != null){
					sourceInfo.setAdd(false);
				}
				
				if(timeShift != null){
					timeShift.setAdd(false);
				}
			}else if(mPlayerFlag == FLAG_TIMESHIFT){
				//如果是时移, 不允许显示直播设置
				if(sourceInfo != null){
					sourceInfo.setAdd(false);
				}
				
				//重置时移设置信息
				if(timeShift != null){
					if(mChannel.tsUrls != null && mChannel.tsUrls.length > 0){
						ArrayList<Object> sources = new ArrayList<Object>();
						for (int i = 0; i < mChannel.tsUrls.length; i++) {
							sources.add(i);
						}
						timeShift.setAdd(true);
						timeShift.setSettings(sources);
						timeShift.setSetting(mChannel.tsIndex);
					}else{
						timeShift.setAdd(false);
					}
				}
			}
			//超时设置随自动换源开关显示
			if(timeout != null){
				LogUtil.i(TAG, "isAutoChangeSource ===="+isAutoChangeSource);
				timeout.setAdd(isAutoChangeSource);
			}
		}
		
		return mSettings;
	}
	
	/**
	 * Each case casts the value to the type its entry holds, so a value of another type throws
	 * ClassCastException. Every case except 7 and 10 records a MobclickAgent event first.
	 */
	@Override
	public void changeSetting(int id, Object setting) {
		switch (id) {
		case 9:
			MobclickAgent.onEvent(mContext, "30param_live_menu_count", "切换版本");
			
			String version = (String)setting;
			
			// Id 9 is registered unconditionally by initLiveSetting, so no null check is made
			// here.
			SettingInfo versionInfo = mSettings.get(9);
			versionInfo.setSetting(version);
			PrefUtil.putString("live_version", version);

			showLiveToast(mContext, "已切换成功");

			break;
		case 4:
			MobclickAgent.onEvent(mContext, "30param_live_menu_count", "直播选源");
			mIsCancelTimer = true;
			int index = (Integer) setting;
			String uri = changeLiveSource(index, false);

			//直播选源，并记录清晰度
			LogUtil.i(TAG, "big--change-->"+uri);
			if(!TextUtils.isEmpty(uri)){
				// The '$' is escaped because split takes a regular expression. For "url$HD", the
				// quality becomes "HD". A URI with no '$' still updates the saved URL but leaves
				// the previous quality in place.
				String[] parts = uri.split("\\$");
				mIsSaveLastLiveQuality = true;
				mLastLiveQualityUrl = uri;
				if(parts.length > 1){
					mLastLiveQuality = parts[1];
					LogUtil.i(TAG,"quality--mLastLiveQuality = " +mLastLiveQuality);
				}
			}
			break;
		case 5:
			MobclickAgent.onEvent(mContext, "30param_live_menu_count", "时移选源");
			mIsCancelTimer = true;
			changeTsSource((Integer) setting);
			break;
		case 1:
			MobclickAgent.onEvent(mContext, "30param_live_menu_count", "视频解码");
			changeDecodeType((Integer) setting);
			break;
		case 11:
			MobclickAgent.onEvent(mContext, "30param_live_menu_count", "问题反馈");
			feedBack((String) setting);
			break;
				
		case 6:
			MobclickAgent.onEvent(mContext, "30param_live_menu_count", "频道管理");
			channelManager((String) setting);
			break;
		case 8:
			MobclickAgent.onEvent(mContext, "30param_live_menu_count", "联系我们");
			contact((String) setting);
			break;
		case 0:
			MobclickAgent.onEvent(mContext, "30param_live_menu_count", "画面比例");
			// The scale change is ignored when no channel is set or the channel is restricted.
			if(mChannel != null && !mChannel.isRestricted)
				changeScaleSize((Integer) setting);
			break;
		case 2:
			MobclickAgent.onEvent(mContext, "30param_live_menu_count", "频道收藏");
			changeLiveFavorite((Boolean) setting);
			break;
		case 7:
			LogUtil.i(TAG, "big--INDEX_APP_SETTING-->"+setting);
			// Hides the menu before handing the chosen label to showSetting, which is empty here.
			hide();
			showSetting((String)setting);
			break;
		case 10:
			changeTimeout((String)setting);
			break;
		default:
			break;
		}
	}
	
	public void changeLiveFavorite(final boolean favorite){
		
		if(mChannel != null && "频道".equals(mChannel.source)){
			
			// PC and local channels are updated off the calling thread, for the channel toggled
			// even if another is selected before the task runs. The channel flag and the menu
			// state change only when the update reports success, and the menu update is posted
			// through HttpExecutor.
			final LiveChannel channel = mChannel;
			if(mChannel.isPcChannel){
				ThreadUtil.execute(new Runnable() {
					
					@Override
					public void run() {
						boolean response = SoManagerUtil.updatePcChannel(favorite, channel.name);
						if(response){
							channel.favorite = favorite;
							LogUtil.i("channelAdapter", "成功");
							HttpExecutor.post(new Runnable() {
								
								@Override
								public void run() {
									SettingInfo info = mSettings.get(2);
									if(info != null){
										info.setSetting(favorite);
									}	
								}
							});
							
						}else{
							LogUtil.i("channelAdapter", "失败");
						}
					}
				});
			}else if(mChannel.isLocalChannel){
				ThreadUtil.execute(new Runnable() {
					
					@Override
					public void run() {
						boolean response = SoManagerBridge.updateLocalCollection(favorite, channel.name);
						if(response){
							channel.favorite = favorite;
							LogUtil.i("channelAdapter", "成功");
							HttpExecutor.post(new Runnable() {
								
								@Override
								public void run() {
									SettingInfo info = mSettings.get(2);
									if(info != null){
										info.setSetting(favorite);
									}	
								}
							});
							
						}else{
							LogUtil.i("channelAdapter", "失败");
						}
					}
				});
			} else {
				// Channels that are neither PC nor local are saved synchronously on the calling
				// thread, by vid and name, through mRecodeHelper.
				boolean success = mRecodeHelper.saveFavorite(mChannel.vid, mChannel.name, favorite);
				if(success){
					mChannel.favorite = favorite;
					SettingInfo info = mSettings.get(2);
					if(info != null){
						info.setSetting(favorite);
					}	
				}
			}
		}
	}
	/**
	 * Does nothing when no player exists. Choosing 102 saves 102 to prefs and to the menu, but the
	 * player receives 100. Banners and notices are hidden only when the player's current type
	 * differs, a time-shift stream is restarted at getShiftPosition, and checkPlayerState runs
	 * last.
	 */
	public void changeDecodeType(int playerType) {
		if(mPlayer != null){
			SettingInfo decodeInfo = mSettings.get(1);
			
			if(decodeInfo != null){
				decodeInfo.setSetting(playerType);
			}
			
			isChangeDecode = true;
			mDecodeType = playerType;
			PlayerPrefs.saveDecodeType(mContext, mDecodeType);
			mPlayerDecoder = mDecodeType;
			if (mPlayerDecoder == 102)
				mPlayerDecoder = 100;
			
			if (mPlayerDecoder != mPlayer.getDecodeType()) {
				LogUtil.i(TAG, "hideBanAndNotice--->f");
				hideBanAndNotice();
			}
			setDecodeType(mPlayerDecoder);
			
			if(mPlayerFlag == FLAG_TIMESHIFT){
				changeTsPlay(getShiftPosition());
			}
			checkPlayerState();
		}
	}
	
	/**
	 * Kept as a separate method so subclasses can change how the decode type reaches the player.
	 */
	protected void setDecodeType(int decodeType){
		mPlayer.setDecodeType(decodeType);
	}

	/**
	 * Does nothing when no player exists. Otherwise it applies the scale to the player, saves it,
	 * then syncs the menu entry.
	 */
	public void changeScaleSize(int playerSize) {
		if(mPlayer != null){
			mScaleSize = playerSize;
			mPlayer.changeScale(mScaleSize);
			PlayerPrefs.saveScaleSize(mContext, mScaleSize);
			SettingInfo scaleInfo = mSettings.get(0);
			if(scaleInfo != null){
				scaleInfo.setSetting(playerSize);
			}
		}
	}
	
	/**
	 * Saves the label itself, for example "30秒", which initLiveSetting reads back as the default.
	 */
	public void changeTimeout(String timeout){
		showLiveToast(mContext, "连接超时已设定为:"+timeout);
		PrefUtil.putString("connect_timeout", timeout);
		
		SettingInfo timeOutInfo = mSettings.get(10);
		if(timeOutInfo != null){
			timeOutInfo.setSetting(timeout);
		}
	}
	
	/**
	 * Shows the message with the platform's long-duration constant through the app's own Toast
	 * class.
	 */
	public void showLiveToast(Context context,CharSequence text){
		 Toast.makeText(context, text, android.widget.Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Empty hooks that subclasses may override for the feedback, channel and contact menu choices.
	 */
	public void feedBack(String feedback){		
	}
	
	public void channelManager(String manager){		
	}
	
	public void contact(String contact){		
	}
	
	/**
	 * 改变直播源, 返回地址
	 * @param source
	 * @return 地址
	 */
	public abstract String changeLiveSource(int source, boolean isfirst);
	
	/**
	 * 时移切片，传当前位置
	 * @param position
	 */
	public abstract void changeTsPlay(int position);
	
	/**
	 * 时移选源
	 * @param index
	 */
	public abstract void changeTsSource(int index);
	
	/**
	 * Read by changeDecodeType to restart time-shift playback where it was.
	 */
	public abstract int getShiftPosition();

	/**
	 * Default answers for the playback interface, returning null, zero or false.
	 */
	@Override
	public String getSource() {
		return null;
	}

	@Override
	public CharSequence getFilmTitle() {
		return null;
	}
	
	@Override
	public void changeArguments(Bundle bundle){
		
	}

	@Override
	public String getPlatformIconUrl(String pid) {
		return null;
	}

	public void changeBarrage(int position){
		
	}
	public abstract void showNotice(NoticeInfo noticeInfo);
	
	public abstract void showAds(String url);
	
	public abstract void hideBanAndNotice();
	
	public abstract void checkPlayerState();

	@Override
	public void executePlay() {
		
	}
	
	@Override
	public boolean seekTo(int msec) {
		return false;
	}

	@Override
	public void executePause() {
		
	}

	@Override
	public int getRate() {
		return 0;
	}
	
	@Override
	public boolean isPlaying() {
		return false;
	}
	
	/**
	 * Returns the current value of an entry, or null when the id is not registered.
	 */
	@Override
	public Object getSetting(int category) {
		
		SettingInfo<?> info = mSettings.get(category);
		
		if(info != null){
			return info.getSetting();
		}
		
		return null;
	}
	
	/**
	 * Returns the option list of an entry, or null when the id is not registered.
	 */
	@Override
	public ArrayList<Object> getSettings(int category) {

		SettingInfo info = mSettings.get(category);

		if(info != null){
			return info.getSettings();
		}

		return null;
	}
	
	/**
	 * Unknown ids give an empty string. Source and time-shift labels are built by
	 * PlayerDisplayHelper from the channel's URL arrays, and string-valued entries are shown as
	 * they are.
	 */
	@Override
	public String parseName(int category, Object setting) {
		
		String names = "";
		
		switch (category) {
			case	1:
				names = PlayerDisplayHelper.getDecodeModeName((Integer) setting);
				break;
			case 	2:
				names = ((Boolean) setting) ? "已收藏" : "未收藏";
				break;
			case	4:
				
				String[] sources = null;
				if (mChannel != null) {
					sources = mChannel.urls;
					for (String string : sources) {

					}
				}
				names = PlayerDisplayHelper.getSourceLabel(sources, (Integer) setting);

				break;
				
			case	8:
				names = (String) setting;
				break;
			case	0:
				names = PlayerDisplayHelper.getAspectRatioName((Integer) setting);
				
				break;
			case	5:
				String[] timeshifts =null;
				if(mChannel != null){
					timeshifts = mChannel.tsUrls;
					for (String string : timeshifts) {

					}
				}
				names = PlayerDisplayHelper.getSourceLabel(timeshifts, (Integer) setting);
				break;
				
			case	6:
				names = (String) setting;
				break;
			case 10:
				names = (String)setting;
				break;
			case 9:
				names = (String) setting;
				break;
			case 7:
				names = (String)setting;
				break;
			case 11:
				names = (String)setting;
				break;
		}
		
		return names;
	}	
	
	/**
	 * The fixed label for this controller's type.
	 */
	public String getControllerType() {
		return "直播";
	}
	
	@Override
	public int getBufferPercentage() {
		return 0;
	}	
	
	/**
	 * Empty hook for subclasses.
	 */
	public void post(int what,Object ... objects){
		
	}
}
