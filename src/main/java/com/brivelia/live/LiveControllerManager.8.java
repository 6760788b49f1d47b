package com.brivelia.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import com.stats.StatsReporter;
import com.umeng.analytics.MobclickAgent;
import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.dev.common.pref.PrefUtil;
import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.NetworkInfo2;
import com.brivelia.dev.common.widget.LoadingPop;
import com.brivelia.dev.common.widget.NoticePop;
import com.brivelia.live.controller.EpgController;
import com.brivelia.live.controller.LiveController;
import com.brivelia.live.controller.LiveMainController;
import com.brivelia.live.controller.TimeShiftController;
import com.brivelia.live.db.ChannelComparator;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.live.db.LiveType;
import com.brivelia.live.channel.ChannelStore;
import com.brivelia.live.playback.huibo.HuiboController;
import com.brivelia.live.pop.EditChannelPop;
import com.brivelia.live.pop.EditCustomPop;
import com.brivelia.live.popupad.PopupAdManager;
import com.brivelia.player.Media.VideoPlayer;
import com.brivelia.player.menu.MenuController;
import com.brivelia.player.menu.SeekController;
import com.brivelia.player.parse.SoManagerBridge;
import com.xw.app.main.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LiveControllerManager extends LiveController implements LoadingPop.ILoadingControl,
        NoticePop.INoticeControl, LiveMainController.Callback, EpgController.EpgCallback,
        TimeShiftController.TimeShiftCallback, VideoPlayer.OnPreparedListener, VideoPlayer.OnCompletionListener,
        VideoPlayer.OnErrorListener, VideoPlayer.OnInfoListener {

    private static final String TAG;
    private Context mContext = null;

    /** 所有频道列表 */
    private ArrayList<LiveChannel> mAllChannels = new ArrayList<LiveChannel>();

    /** 所有频道分类列表 */
    private ArrayList<LiveType> mAllTypes = new ArrayList<LiveType>();

    /** 
     * 热门频道vid列表
     */
    private ArrayList<String> mHotChannelVid = new ArrayList<String>();
    private ArrayList<LiveChannel> mHideChannels = new ArrayList<LiveChannel>();
    private LiveType mType = LiveControllerManager.ALL_TYPE;
    private Bundle mBundle;
    private String mAreaName = null;
    public HuiboController mHuibo = null;
    private EditChannelPop mEditChannelPop = null;
    private EditCustomPop mEditCustomPop = null;
    private boolean isShowChannelNo = false;
    private long mControllerShowTime; //最后一次显示controller的时间

    public static final LiveType FAV_TYPE;
    public static final LiveType HOT_TYPE;
    public static final LiveType CITY_TYPE;
    public static final LiveType CUSTOM_TYPE;
    public static final LiveType ALL_TYPE;
    public static final LiveType DTV_TYPE;


    private boolean mLiveMainShowing = false;

    private boolean isInitPlayer = false;

    private ChannelStore mDTVHelper;
    private MenuController mMenuController;
    private SeekController mSeekController = null;
	private boolean mIsShowPopupAd = true;
    private String mArea = null;
    private int mCustomChannelCount = -1;
    private String mLastAnalyticTypeName = null;
    private VstLiveActivity mVstLivePlayer;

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

    /** 计算时移地址并交给handler播放 */
    class TimeShiftUrlTask implements Runnable {
        private String url = null;
        private int offset;

        public TimeShiftUrlTask(String url, int offset) {
            this.url = url;
            this.offset = offset;
        }

        @Override
        public void run() {
            // The offset is subtracted from the current server time to get the shift point. The
            // resulting url is handed to the handler as message 25 rather than played on this
            // thread.
            String timerShiftUrl = SoManagerUtil.getTimerShiftUrl(url, ServerTime.getTime(mContext) - offset);
            LogUtil.i(TAG, "ts-->finalUrl = " + timerShiftUrl);
            mHandler.sendMessage(mHandler.obtainMessage(25, timerShiftUrl));
        }
    }

    /**
     * When playback of a past programme fails, the user is told and the same channel is replayed
     * live.
     */
    private void playBackToLive() {
        LogUtil.i(TAG, "mChannel = " + mChannel.name + ",回看无法播放，返回直播");
        showLiveToast(mContext, mContext.getString(R.string.huikan_error));
        changeChannel(mChannel, false);
    }

    private void analyticCategory(String typeName) {
        // A report is sent only when the type name differs from the last one reported, so repeated
        // selections of one category count once.
        if (mVstLivePlayer != null && mType != null && !TextUtils.equals(mLastAnalyticTypeName, typeName)) {
            mLastAnalyticTypeName = typeName;
            String from = getFrom(mChannel);

            // The reported name is prefixed with the channel origin and "|&".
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

    public String getSourceQuality(String url) {
        String result = "";
        // Returns the text after '$' only when the url holds exactly one '$'. Example: "a$hd"
        // gives "hd", while "a$b$c" and "a$" give "".
        if (!TextUtils.isEmpty(url) && url.contains("$")) {
            String[] s = url.split("\\$");
            if (s != null && s.length == 2) {
                result = s[1];
            }
        }
        return result;
    }
    
    public boolean isLive(){
        return mPlayerFlag == 0;
    }
    
    public boolean seek(int time){
        // Seeking works only in player mode 1 with a huibo controller. The value is relative and
        // is added to the current position.
        if(mPlayerFlag == 1 && mHuibo != null && mPlayer != null){
            return mHuibo.seekTo(mPlayer.getPosition()+time, mPlayer, mHandler);
        }
        return false;
    }

	@Override
    public void hide() {
		LogUtil.i(TAG, "hide-->");
        super.hide();
        //控制器显示超过200毫秒后隐藏才恢复弹窗广告
        if (System.currentTimeMillis() - mControllerShowTime > 200l) {
			mIsShowPopupAd = true;
	    	LogUtil.i(TAG, "popupmsg -- mIsShowPopupAd = hide---= " + mIsShowPopupAd);
			mHandler.sendMessage(mHandler.obtainMessage(75,true));
			PopupAdManager.getInstance(mContext).refreshFocus();
		}
    }

    @Override
    public void show() {
		super.show();
		LogUtil.i(TAG, "show-->");
		this.mControllerShowTime = System.currentTimeMillis();
        mIsShowPopupAd = false;
    	LogUtil.i(TAG, "popupmsg -- mIsShowPopupAd = show---= " + mIsShowPopupAd);
		mHandler.sendMessage(mHandler.obtainMessage(75,false));
    }

    /**
     * Removing pending messages first leaves at most one of this kind queued.
     */
    private void removeAndSendMessagesDelayed(int what, long time) {
        mHandler.removeMessages(what);
        mHandler.sendEmptyMessageDelayed(what, time);
    }
    private void removeAndSendMessages(int what) {
        mHandler.removeMessages(what);
        mHandler.sendEmptyMessage(what);
    }
    
    public void vuiPlay() {
        // In any mode other than live, play and pause go through the seek controller when it
        // applies, instead of the plain player calls.
        if (mPlayerFlag != 0) {
            if (isShowing("seekController")) {
                mSeekController.resumePlay();
            } else {
                executePlay();
            }
        }else{
            executePlay();
        }
    }

    public void vuiPause() {
        if (mPlayerFlag != 0) {
            if(!isShowing("seekController"))
                show("seekController");
            mSeekController.showControls();
        }else {
            executePause();
        }
    }

    @Override
    public void changArguments(Bundle bundle) {
        mBundle = bundle;
        // Before the player is initialised the bundle is only stored; it is applied right away
        // only afterwards.
        if (isInitPlayer) {
            initArgs();
        }
    }
    
    @Override
    public void onShow() {
        mLiveMainShowing = true;
        removeAndSendMessages(31);
        LogUtil.i(TAG, "showPopupAd---HIDE_EPG_WINDOW");
    }
    @Override
    public void onDismiss() {
        mLiveMainShowing = false;
    }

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
                    LogUtil.i(TAG, "clearCustomChannel");
                    // If the current channel is a shared one, playback first moves to the first
                    // channel of ALL_TYPE and only then reloads the custom list, so the cleared
                    // channel is no longer playing.
                    if (isShareChannel(mChannel)) {
                        setChannelToFirst(ALL_TYPE);
                        changeChannel(mChannel);
                    }
                    initCustomChannel();
                    // Always reports false to the pop.
                    return false;
                }

                @Override
                public int getCount2() {
                    return getCustomChannelCount(false);
                }
            });
        }
        if (mEditCustomPop != null && mAnchorView != null && mAnchorView.getWindowToken() != null) {
            mEditCustomPop.showAtLocation(mAnchorView, Gravity.CENTER, 0, 0);
        }
    }

    public int getCustomChannelCount(boolean forceUpdate) {
        int count = 0;
        // Only a positive cached count is reused, so a count of 0 (or the initial -1) is
        // recomputed from the channel list on every call.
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
    }

    @Override
    public ArrayList<LiveType> getTypesByRoot(String root) {
        ArrayList<LiveType> subTypes = new ArrayList<LiveType>();
        if ("索引".equals(root)) {
            // This builds the 26 index letters 'A' (65) to 'Z', each as a type under the 索引 root.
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
                        // The hidden flag is reset on the shared LiveType objects on every call
                        // before the stored hide list is applied. Types that SoManagerBridge hides
                        // are left out entirely.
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

    public ArrayList<Integer> getHideTypes() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (mRecodeHelper != null) {
            Cursor c = mRecodeHelper.queryCategories();
            Integer id = 0;
            // Only rows whose hide column is 1 are collected. The cursor is closed after the loop,
            // including when it returned no rows.
            while (c != null && c.moveToNext()) {
                id = c.getInt(c.getColumnIndex("tid"));
                if (c.getInt(c.getColumnIndex("hide")) == 1)
                    list.add(id);
            }
            if (c != null) c.close();
        }
        return list;
    }

    @Override
    public ArrayList<LiveChannel> getChannelsByType(LiveType type) {
        int length = mAllChannels.size();
        LiveChannel c = null;

        ArrayList<LiveChannel> list = new ArrayList<LiveChannel>();

        // DTV channels come straight from the store and skip the hidden-channel and vid-cache
        // handling below.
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
            ArrayList<String> listHot = mHotChannelVid;
            if (listHot != null && !listHot.isEmpty()) {
                // The map collects the hot channels from mAllChannels. The loop stops early once
                // every hot vid has been found.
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
                // This second pass rebuilds the list in mHotChannelVid order, not mAllChannels
                // order, and skips vids with no channel.
                for (int i = 0; i < listHot.size(); i++) {
                    c = map.get(listHot.get(i));
                    if (c != null) {
                        if (isShowChannel(c))
                            list.add(c);
                    }
                }
            }
        } else if (CITY_TYPE.equals(type)) {
            // The saved province takes priority and the network-derived area name is the fallback.
            // With neither, no channel is listed.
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
                // The match is a substring test in either direction, so a short name on either
                // side matches a longer one.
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
                // Only 频道-sourced channels that are not marked hideInAll appear under ALL_TYPE.
                if ("频道".equals(ch.source) && !ch.hideInAll) {
                    ch.hidden = false;
                    if (this.isShowChannel(ch)) {
                        list.add(ch);
                    }
                }
            }
        } else {
            LiveType toTest = new LiveType(type.source, type.id, type.name, type.displayName);
            ArrayList<String> newi = type.vids;
            // Channels whose vid is listed in type.vids are held back here and put first, in that
            // vid order; all other matching channels follow.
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
                    if (newi != null && newi.contains(c.vid)) {
                        tempMap.put(c.vid, c);
                    } else {
                        list.add(c);
                    }
                }
            }
            // Only single-letter names A to Z get sorted. The sort covers the unpinned channels
            // only; pinned ones keep their type.vids order.
            if (toTest.source.equals("频道") && toTest.name.length() == 1) {
                char ch = toTest.name.toCharArray()[0];
                int now = ch - 'A';
                if (now >= 0 && now < 26)
                    Collections.sort(list, new ChannelComparator());
            }

            if (newi != null && tempMap != null && tempMap.size() > 0) {
                long startTime = ServerTime.getTime(mContext);
                ArrayList<LiveChannel> newList = new ArrayList<LiveChannel>();
                for (int i = 0; i < newi.size(); i++) {
                    c = tempMap.get(newi.get(i));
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

    public boolean checkChannelArea(LiveChannel ch) {
        if (ch == null)
            return false;
        // A channel with no area limits passes even when no area is known; only limited channels
        // depend on isAreaAdd.
        if ((TextUtils.isEmpty(ch.areas) && TextUtils.isEmpty(ch.excludeAreas)) || isAreaAdd(ch.areas, ch.excludeAreas)) {
            return true;
        }
        return false;
    }

    private String getAreaStr() {
        String city = PrefUtil.getString("city");
        String region = PrefUtil.getString("region");
        return region + "_" + city;
    }

    /**
     * This returns false when mArea or the saved city is empty. An empty areas value or "0" allows
     * every area. Otherwise at least one comma-separated entry must occur inside mArea. Any entry
     * of excludeAreas found in mArea overrides that. Example: mArea "X_Y", areas "X" gives true,
     * and adding excludeAreas "Y" turns it false.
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

    @Override
    public boolean isShowChannelNo() {
        // The channel number is shown by default only for the live_diyomate build channel;
        // elsewhere it is off unless the preference is set.
        if ("live_diyomate".equals(mUmengChannel)) {
            isShowChannelNo = PrefUtil.getBoolean("show_live_channel_no", true);
        } else {
            isShowChannelNo = PrefUtil.getBoolean("show_live_channel_no", false);
        }
        return isShowChannelNo;
    }

    @Override
    public LiveType getLiveType() {
        if (mType != null) {
            // If the current channel is missing from the current type's list, the type falls back
            // to the channel's first type so the two stay consistent. This call also resets hidden
            // flags on the listed channels.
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

    @Override
    public void onChangeLiveChannel(LiveChannel ch, LiveType type) {
        LiveChannel c = ch;
        if (c == null || type == null)
            return;
        // The type is set before changeChannel, so the switch already sees the newly chosen type.
        mType = type;
        LiveChannel old = mChannel;
        changeChannel(c);
        if ("网络".equals(c.source)) {
            MobclickAgent.onEvent(mContext, "30param_live_count", "用户自定义");
        }
        if (FAV_TYPE.equals(mType)) {
            MobclickAgent.onEvent(mContext, "30param_live_count", "我的收藏");
        }
    }
}
