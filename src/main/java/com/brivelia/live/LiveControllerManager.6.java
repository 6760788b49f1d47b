package com.brivelia.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nagasoft.player.VJPlayer;
import com.brivelia.AppConfig;
import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.live.config.DomainConfig;
import com.brivelia.live.cache.ObjectCacheUtil;
import com.brivelia.live.channel.ChannelStore;
import com.brivelia.live.controller.EpgController;
import com.brivelia.live.controller.EpgView;
import com.brivelia.live.controller.LiveController;
import com.brivelia.live.controller.TimeShiftController;
import com.brivelia.live.db.Epg;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.live.db.LiveType;
import com.brivelia.live.db.MainLiveDBHelper;
import com.brivelia.net.OkHttpManager;
import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.NumberUtil;
import com.brivelia.dev.common.widget.LoadingPop;
import com.brivelia.dev.common.widget.NoticePop;
import com.brivelia.player.Media.VideoPlayer;
import com.brivelia.player.parse.SoManagerBridge;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveControllerManager extends LiveController implements LoadingPop.ILoadingControl, NoticePop.INoticeControl, EpgView.EpgListener, TimeShiftController.TimeShiftCallback, EpgController.EpgCallback, VideoPlayer.OnCompletionListener,VideoPlayer.OnErrorListener, VideoPlayer.OnInfoListener, VideoPlayer.OnPreparedListener {

    private static final String TAG;
    public static final LiveType HOT_TYPE;
    public static final LiveType ALL_TYPE;
    public static final LiveType CUSTOM_TYPE;
    public static final LiveType CITY_TYPE;
    public static final LiveType FAV_TYPE;
    public static final LiveType DTV_TYPE;
    public static final LiveType LOCAL_TYPE;

    private static final SimpleDateFormat DAY_FORMAT;


    private Context mContext = null;
    private ArrayList<LiveChannel> mAllChannels = new ArrayList<>();
    private ArrayList<LiveChannel> mHideChannels = new ArrayList<>();
    private ArrayList<LiveType> mAllTypes = new ArrayList<>();
    private ArrayList<String> mHotChannelVid = new ArrayList<>();
    private MainLiveDBHelper mLiveDBHelper = null;
    private ChannelStore mDTVHelper;

    private VJPlayer mVJPlayer = null;
    private boolean mIsFirstInitCustom = true;
    private int mCustomChannelCount = -1;


    private boolean initLocalChannel() {
        CUSTOM_TYPE.mActive = true;
        LogUtil.i(TAG, "plugin-->initLocalChannel-->");
        // Up to three attempts are made, but only when init() fails or throws. Empty channels or
        // types return false at once without a retry.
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
                        if (!checkChannelArea(ch)) {
                            mHideChannels.add(ch);
                        } else {

                            // ALL_TYPE is put at the front of the channel's types, ahead of its
                            // own types, unless the channel is hidden from the all list.
                            ArrayList<LiveType> tempalltypes = new ArrayList<>();
                            tempalltypes.addAll(ch.mTypes);
                            ch.mTypes.clear();
                            if (!ch.mHideFromAll) {
                                ch.mTypes.add(LiveControllerManager.ALL_TYPE);
                            }
                            ch.mTypes.addAll(tempalltypes);
                        }
                    }
                    ArrayList<LiveType> localTypes = mLiveDBHelper.getChannelTypes();
                    LogUtil.i(TAG, "plugin-->localTypes-->" + localTypes);
                    if (localTypes == null || localTypes.size() <= 0) {
                        return false;
                    }

                    // Favourite flags are applied before the channels are published into
                    // mAllChannels.
                    initRecode(localChannels);

                    mAllChannels.addAll(localChannels);
                    if (mDTVHelper != null) {
                        // DTV_TYPE is added before the sort, so it stays at the head of mAllTypes
                        // whatever categorySort says.
                        mAllTypes.add(DTV_TYPE);
                    }
                    ArrayList<LiveType> tempTypes = new ArrayList<>();
                    addIfNotHide(FAV_TYPE, tempTypes);
                    addIfNotHide(HOT_TYPE, tempTypes);
                    addIfNotHide(ALL_TYPE, tempTypes);
                    addIfNotHide(CITY_TYPE, tempTypes);
                    tempTypes.addAll(localTypes);
                    if (AppConfig.customEnabled) {
                        addIfNotHide(CUSTOM_TYPE, tempTypes);
                    }

                    ArrayList<String> categorySort = SoManagerBridge.getCategorySort();
                    // Types named in categorySort come first, in that list's order; all others
                    // follow in their earlier order. With tempTypes [FAV, HOT, ALL, A] and sort
                    // [A, HOT] the result is [A, HOT, FAV, ALL], after DTV_TYPE if it was added.
                    if (categorySort != null && categorySort.size() > 0) {

                        //先添加在这之前的那些置顶的tag
                        ArrayList<LiveType> remainTypes = new ArrayList<>();
                        Map<String, LiveType> categoryMap = new HashMap<>();
                        for (int i1 = 0; i1 < tempTypes.size(); i1++) {
                            LiveType tp = tempTypes.get(i1);
                            if (categorySort.contains(tp.mName)) {
                                // If two types share a name, only the last one is kept for the
                                // sorted part and the earlier one is dropped.
                                categoryMap.put(tp.mName, tp);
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
     * Null arguments are ignored, and categories marked hidden are never added.
     */
    private void addIfNotHide(LiveType type, ArrayList<LiveType> list) {
        if (type != null && list != null) {
            if (!SoManagerBridge.isHideCategory(type.mName)) {
                list.add(type);
            }
        }
    }

    private HashMap<String, HashMap<String, ArrayList<Epg>>> readLocalEpgFile(String path) {
        HashMap<String, HashMap<String, ArrayList<Epg>>> epgs = null;
        try {
            epgs = (HashMap<String, HashMap<String, ArrayList<Epg>>>) ObjectCacheUtil.readObject(path);
        } catch (Exception e) {
        }

        if (epgs != null) {
            try {
                // Formatting and parsing again through DAY_FORMAT drops anything finer than its
                // pattern, so whole days are compared against day keys parsed the same way.
                long currentTime = DAY_FORMAT.parse(DAY_FORMAT.format(new Date(ServerTime.getTime(mContext)))).getTime();

                // drop the days that are more than a week old
                for (String key : epgs.keySet()) {
                    HashMap<String, ArrayList<Epg>> epgsByDay = epgs.get(key);
                    if (epgsByDay != null) {
                        Iterator<String> it = epgsByDay.keySet().iterator();
                        // Old keys are collected first and removed after the loop, because
                        // removing while iterating the key set would throw
                        // ConcurrentModificationException.
                        ArrayList<String> oldEpgDays = new ArrayList<>();
                        while (it.hasNext()) {
                            String dayTemp = it.next();
                            // Days more than 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms (which fits
                            // in an int) before today are dropped. With today at midnight on the
                            // 10th, the 2nd (8 days back) goes and the 3rd (exactly 7 days) stays,
                            // because the test is strictly greater.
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

    private void initRecode(ArrayList<LiveChannel> localChannels) {

        HashMap<String, Boolean> recodeMap = new HashMap<>();
        Cursor cursor = mRecodeHelper.query();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // A vid that appears in more than one row keeps the value of the last row.
                String vid = cursor.getString(cursor.getColumnIndex("vid"));
                int isFavRes = cursor.getInt(cursor.getColumnIndex("favorite"));
                boolean isFav = isFavRes == 1 ? true : false;
                recodeMap.put(vid, isFav);
            }
            cursor.close();
        }

        for (int i = 0, len = localChannels.size(); i < len; i++) {
            LiveChannel channel = localChannels.get(i);

            LogUtil.i("Robin", channel.mName + "  /  " + Arrays.toString(channel.mLiveSources));
            // Matched entries are removed, so the loop can stop as soon as every recorded vid has
            // been applied. Channels with no record keep their current mIsFavorite.
            if (recodeMap.containsKey(channel.mVid)) {
                channel.mIsFavorite = recodeMap.remove(channel.mVid);
            }
            if (recodeMap.isEmpty()) {
                break;
            }
        }
    }


    /**
     * Returns false only when the setting is empty or tvnum is 0. Once parsing starts it returns
     * true even if the JSON later fails.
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
            // This switch happens before the old PC custom entries are removed below, while the
            // current channel still exists.
            if (mChannel != null && mChannel.mIsPcCustom) {
                setChannelToFirst(LiveControllerManager.ALL_TYPE);
                changeChannel(mChannel);
            }

            // Earlier PC custom types and channels are removed first, so calling this again
            // replaces them instead of adding them twice.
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
                    if (channel.mIsPcCustom) {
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

                if ("默认分类".equals(name)) {
                    name = "WIFI传源";
                }
                if (TextUtils.isEmpty(shortName)) {
                    shortName = name;
                }
                LogUtil.i(TAG, "wifi-->id = " + id + ",name = " + name);
                // A non-numeric id keeps -1 as the type's numeric id; the string id is still used
                // as the map key.
                int liveid = -1;
                try {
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
                String bid = live.optString("itemid");
                String show = live.optString("show");
                // collection counts only when the key is present; otherwise the channel is not a
                // favourite.
                boolean collection = live.has("collection") ? live.optBoolean("collection") : false;
                LogUtil.i(TAG, "wifi-->show =" + show +
                        ",num = " + num +
                        ",name = " + name
                        + ",urllist = " + urllist
                        + ",itemid = " + bid
                        + ",vid = " + id);
                if (urllist != null && bid != null) {
                    // itemid is a comma-separated list of type ids, looked up in typemaps to build
                    // the channel's types.
                    String[] ids = bid.split(",");
                    LiveChannel channel = new LiveChannel();
                    channel.mVid = id;
                    channel.mKind = "频道";
                    try {
                        channel.mNum = NumberUtil.parse(num);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        channel.mNum = -1;
                    }
                    channel.mName = name;
                    channel.mIsFavorite = collection;
                    // Several source URLs are packed into urllist, separated by '#'.
                    channel.mLiveSources = urllist.split("#");
                    channel.mTypes = new ArrayList<LiveType>();
                    channel.show = show;
                    channel.mIsPcCustom = true;
                    // PC custom channels are shown only under their own types, not in the all
                    // list.
                    channel.mHideFromAll = true;
                    LogUtil.i(TAG, "channel.mName = " + name + ",channel.mLiveSources = " + channel.mLiveSources
                            + ",channel.mTypes = " + channel.mTypes + ",channel.show = " + channel.show);
                    for (int j = 0, length = ids.length; j < length; j++) {
                        LiveType tp = typemaps.get(ids[j]);
                        channel.mTypes.add(tp);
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
                // With an empty data list nothing is changed and the earlier LOCAL_TYPE assignment
                // stays.
                if (vids != null && vids.size() > 0) {
                    // Every LOCAL_TYPE tag is cleared before the new vid list is applied, so
                    // channels left out of the list lose it.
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
                            if (channel.mTypes != null && channel.mTypes.contains(LiveControllerManager.LOCAL_TYPE)) {
                                channel.mTypes.remove(LiveControllerManager.LOCAL_TYPE);
                            }
                        }
                    }
                    Iterator<LiveChannel> testIterator = mAllChannels.iterator();
                    if (testIterator != null) {
                        while (testIterator.hasNext()) {
                            LiveChannel next = testIterator.next();
                            if (vids.contains(next.mVid) && next.mTypes != null) {
                                LogUtil.i(TAG, "local-->test vid = " + next.mVid + " name = " + next.mName);
                                next.mTypes.add(LiveControllerManager.LOCAL_TYPE);
                                add = true;
                            }
                        }
                    }

                }
                // LOCAL_TYPE is appended at the end of the type list, and only when at least one
                // channel matched.
                if (add) {
                    mAllTypes.add(LiveControllerManager.LOCAL_TYPE);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    private boolean initCustomChannel() {

        // When custom channels are disabled the count is pinned to 0.
        if (!AppConfig.customEnabled) {
            mCustomChannelCount = 0;
            return false;
        }
        // After the first call, earlier custom channels are removed so a reload does not duplicate
        // them. This also happens when the new share JSON is empty.
        if (!mIsFirstInitCustom) {
            Iterator<LiveChannel> it = mAllChannels.iterator();
            List<LiveChannel> deleteList = new ArrayList<>();
            if (it != null) {
                while (it.hasNext()) {
                    LiveChannel next = it.next();
                    if (next.mTypes.contains(LiveControllerManager.CUSTOM_TYPE)) {
                        next.mTypes.remove(LiveControllerManager.CUSTOM_TYPE);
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
                    // Custom channels are tagged only with CUSTOM_TYPE and hidden from the all
                    // list.
                    if (urllist != null) {
                        LiveChannel channel = new LiveChannel();
                        channel.mVid = id;
                        channel.mKind = "频道";
                        channel.mIsFavorite = collection;
                        try {
                            channel.mNum = NumberUtil.parse(num);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            channel.mNum = -1;
                        }
                        // custom channels are numbered after the regular ones
                        channel.mNum += 8000;
                        channel.mName = name;
                        channel.mLiveSources = urllist.split("#");
                        channel.mTypes = new ArrayList<LiveType>();
                        channel.show = show;
                        channel.mIsCustom = true;
                        channel.mHideFromAll = true;
                        LogUtil.i(TAG, "channel.mName = " + name + ",channel.mLiveSources = " + channel.mLiveSources
                                + ",channel.mTypes = " + channel.mTypes + ",channel.show = " + channel.show);
                        channel.mTypes.add(LiveControllerManager.CUSTOM_TYPE);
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
        getCustomChannelCount(true);
        return true;
    }

    private void clearNetChannel() {
        if (mAllChannels != null) {
            // Matches are collected and removed afterwards to avoid changing the list while
            // iterating it.
            ArrayList<LiveChannel> removeList = new ArrayList<>();
            for (LiveChannel chan : mAllChannels) {
                if (chan.mKind.equals("网络")) {
                    removeList.add(chan);
                }
            }
            mAllChannels.removeAll(removeList);
        }
        if (mAllTypes != null) {
            ArrayList<LiveType> removeList = new ArrayList<>();
            for (LiveType type : mAllTypes) {
                if (type.mKind.equals("网络")) {
                    removeList.add(type);
                }
            }
            mAllTypes.removeAll(removeList);
        }
    }

    /**
     * An Integer matches mNum and a String matches mVid. Only channels of kind "频道" count, the
     * first match wins, and any other argument type returns null.
     */
    public LiveChannel getChannelByVidOrNum(Object vidOrNum) {
        ArrayList<LiveChannel> allChannels = mAllChannels;

        for (int i = 0, len = allChannels.size(); i < len; i++) {
            LiveChannel ch = allChannels.get(i);
            if (vidOrNum instanceof Integer) {
                if (((Integer) vidOrNum).intValue() == ch.mNum && ("频道".equals(ch.mKind))) {
                    return ch;
                }
            } else if (vidOrNum instanceof String) {
                if (((String) vidOrNum).equals(ch.mVid) && "频道".equals(ch.mKind)) {
                    return ch;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup with the kind given by back. back must not be null once the list holds a
     * channel.
     */
    public LiveChannel getChannelByVidOrNum(Object vidOrNum, String back) {
        ArrayList<LiveChannel> allChannels = mAllChannels;

        for (int i = 0, len = allChannels.size(); i < len; i++) {
            LiveChannel ch = allChannels.get(i);
            if (vidOrNum instanceof Integer) {
                if (((Integer) vidOrNum).intValue() == ch.mNum && (back.equals(ch.mKind))) {
                    return ch;
                }
            } else if (vidOrNum instanceof String) {
                if (((String) vidOrNum).equals(ch.mVid) && back.equals(ch.mKind)) {
                    return ch;
                }
            }
        }
        return null;
    }

    private void getHotVidFromNet() {
        String liveUrl = DomainConfig.getInstance().getLiveUrl();
        // The hot list comes from the "/top" path of the configured live URL.
        String url = liveUrl + "/top";
        String hotString = OkHttpManager.getInstance(mContext).getString(url);
        if (TextUtils.isEmpty(hotString)) {
            return;
        }
        try {
            JSONObject jobj = new JSONObject(hotString);
            JSONArray array = jobj.getJSONArray("list");
            // The old list is cleared only after the response and its "list" array have parsed. A
            // bad item midway leaves a partial list.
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


    private void stopVJP2P() {
        if (mVJPlayer != null) {
            // The field is nulled after release, so a second call does nothing.
            mVJPlayer.stopAndRelease();
            mVJPlayer = null;
        }
    }


    class ShowAdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the expected action is handled, so the receiver ignores anything else delivered
            // to it.
            if ("com.brivelia.live.reserve.ShowADReceiver".equals(intent.getAction())) {
                updateAdData(intent.getExtras());
            }
        }

    }

    class HideAdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.brivelia.live.reserve.HideADReceiver".equals(intent.getAction())) {
                //隐藏广告回调
                isShowAds = false;
                if (mDynamicAdsManager != null && mDynamicAdsInfo != null) {
                    mDynamicAdsManager.setAdVisible(mDynamicAdsInfo, false);
                }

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
            // The offset is subtracted from server time in the same unit that ServerTime.getTime
            // returns. The resulting URL is posted to the handler as message 25.
            String finalUrl = SoManagerUtil.getTimerShiftUrl(url, ServerTime.getTime(mContext) - timeOffset);
            LogUtil.i(TAG, "ts-->finalUrl = " + finalUrl);
            mHandler.sendMessage(mHandler.obtainMessage(25, finalUrl));
        }

    }

}
