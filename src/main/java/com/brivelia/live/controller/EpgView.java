/*
 * Drives a four-column live-TV guide overlay whose columns hold channel types, channels,
 * programmes and dates, each a RecyclerView whose adapter reports keys, clicks and focus changes
 * to the one OnItemEventListener built in initFocusCallbacks. The constructor reads the root type
 * entries from a JSON file. show() takes the current type and channel from the EpgListener and
 * fills the type column (loadTypesByRoot) and the channel column (notifyLiveChannels). Moving
 * right loads the focused channel's programmes from LiveControllerManager's cache (notifyLiveEpgs,
 * then loadEpgsByDate), and focusing a programme fills the seven-day date column (notifyDates).
 * The shared loading flag, set while a list is rebuilt and cleared in post-layout callbacks, makes
 * dispatchKeyEvent drop left/right keys, and uiHandler carries the auto-hide timer and the 500 ms
 * debounced reloads. show() and the notify methods use the views and adapters that createView sets
 * up, so createView has to have run first.
 */
package com.brivelia.live.controller;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.stats.StatsReporter;
import com.umeng.analytics.MobclickAgent;
import com.brivelia.AppConfig;
import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.autofitviews.ImageView;
import com.brivelia.autofitviews.TextView;
import com.brivelia.dev.common.http.HttpExecutor;
import com.brivelia.dev.common.prefs.PrefUtil;
import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.dev.common.util.ListUtil;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.dev.common.util.Utils;
import com.brivelia.dev.common.widget.RecyclerView;
import com.brivelia.live.LiveControllerManager;
import com.brivelia.live.adapter.ChannelAdapter;
import com.brivelia.live.adapter.DateAdapter;
import com.brivelia.live.adapter.EpgAdapter;
import com.brivelia.live.adapter.TypeAdapter;
import com.brivelia.live.base.AppInitializer;
import com.brivelia.live.db.Epg;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.live.db.LiveType;
import com.brivelia.live.epg.TypeItem;
import com.brivelia.live.util.AppListUtil;
import com.brivelia.live.listener.OnItemEventListener;
import com.brivelia.player.menu.BaseController;
import com.xw.app.main.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides BaseController's createView, show, dismiss and onRelease hooks and its dispatch
 * methods. The LiveControllerManager passed to the constructor supplies programme data and is also
 * the object that MSG_HIDE and the back key hide through getControllerManager().
 */
public class EpgView extends BaseController {

    private static final String logTag = "a";

    /**
     * Formats in the device's default time zone; the yyyyMMdd day string is the key passed to
     * getEpgsByDate and requestEpgInfo, and it is also how the date column and lastDate compare
     * days.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    /**
     * Only its raw offset is used, in formatEpgTime, to decide whether the device clock shares the
     * guide's offset.
     */
    private static final TimeZone shanghaiZone = TimeZone.getTimeZone("Asia/Shanghai");
    /**
     * favType and customType are compared with equals against the shown type in
     * notifyLiveChannels, and their names are compared in isManagedType; both set the operate
     * button's label and action.
     */
    private static final LiveType favType = LiveControllerManager.FAV_TYPE;
    public static final LiveType customType = LiveControllerManager.CUSTOM_TYPE;

    private ChannelAdapter channelAdapter;
    private EpgAdapter epgAdapter;
    private TypeAdapter typeAdapter;
    private DateAdapter dateAdapter;

    private Context context;
    /**
     * selectedLiveType, selectedChannel, selectedEpg and selectedDate are the fallbacks that the
     * getSelected* methods return when the matching adapter has no item of the right kind at its
     * selected position.
     */
    private LiveType selectedLiveType;
    private LiveChannel selectedChannel;
    private Epg selectedEpg;
    private long selectedDate;
    /**
     * Day string of the last programme load made through the date column; refreshEpgsIfDateChanged
     * skips the reload when the newly selected day formats to the same string, and show() resets
     * it to today.
     */
    private String lastDate;
    private TypeItem selectedType;

    /**
     * Takes focus while the programme list rebinds after a playback switch, so focus does not drop
     * out of the overlay; it is hidden again once the list has laid out.
     */
    private View tempFocusView;
    private TextView emptyTypeView, emptyChannelView, emptyProgramView, emptyDateView;
    private RecyclerView typeListView, channelListView, programListView, dateListView;

    /**
     * Message codes handled by uiHandler; the NOTIFY_* codes are sent delayed and removed before
     * resending, so only the last request in a burst is handled.
     */
    private static final int MSG_HIDE = 0x00;
    private static final int NOTIFY_CHANNEL_BY_TYPE = 0x01;
    private static final int NOTIFY_EPG_BY_DATE = 0x02;
    private static final int NOTIFY_CHANNEL_EPG = 0x04;

    private static final int MSG_FAV_HINT_HIDE = 0x100;

    private static final int SWITCH_SHOW_INTERVAL = 300;// 左右键的最小间隔(ms)
    /**
     * Time of the last left/right key that dispatchKeyEvent let through; dropped keys do not
     * update it.
     */
    private long lastKeyTime = 0L;
    /**
     * Holds the tag of the list (or operate button) that last took focus: "type", "channel", "epg"
     * or "date". switchPanel branches on it.
     */
    private String listViewType;
    private View leftArrow, rightArrow;
    private View operateLayout;
    private ImageView operateImage;
    private TextView operateText;
    private ArrayList<TypeItem> typeItems;

    /**
     * Milliseconds without input before MSG_HIDE fires; every touch and key-down restarts the
     * timer with this value.
     */
    private int autoHideTime = 10 * 1000;
    private String umengChannel;

    /**
     * Set on each show() and cleared when the favourite hint is actually displayed, so the hint
     * appears at most once per show.
     */
    private boolean showFavHint;

    /**
     * Static, so it is shared by every EpgView in the process.
     */
    private static boolean sFirstHintPending = true;

    private View typeLayout, channelLayout, programLayout, dateLayout;
    private View favHintView;

    private LiveControllerManager controllerManager;
    private EpgListener listener;

    /**
     * scrollOffset (272 scaled height units) is the top offset used when scrolling a selected row
     * into view, and itemHeight (90 units) is the row height the focusManager's scrolling uses.
     */
    private int scrollOffset;
    private int itemHeight;
    /**
     * Current horizontal shift of the panels in pixels; zero means they sit at rest, and
     * resetPanelTranslation skips its animation in that case.
     */
    private int pendingTranslate;

    private Map<String, WeakReference<View>> viewCache = new HashMap<String, WeakReference<View>>();

    /**
     * When true, the next programme-list layout moves focus onto the selected programme; the
     * channel-key handlers set it when the target panel is still hidden and has to be shown first.
     */
    private boolean epgPending = false;
    /**
     * True while a list is being rebuilt; dispatchKeyEvent swallows left/right keys while it is
     * set, and the post-layout callbacks or the early-exit branches clear it.
     */
    private boolean loading = false;
    /**
     * The one pending programme load, kept so a newer channel focus can remove it before it runs.
     */
    private EpgLoadTask delayedLoadTask;
    private int idleTicks = 0;
    /**
     * Snapshot of AppConfig.isSimpleMode() taken at each show(); in simple mode the channel column
     * has no programme panel to the right.
     */
    private boolean simpleMode;

    /**
     * Created in the constructor, so it runs on the looper of the thread that builds the view. It
     * handles the auto-hide, the debounced reloads, the channel-row title updates and the hint
     * timeout.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    // Hides only while the manager reports the "liveMainController" controller as
                    // showing; otherwise the message is dropped and nothing reschedules it.
                    if (getControllerManager() != null
                            && getControllerManager().isShowing("liveMainController")) {
                        LogUtil.i(logTag, "hide====");
                        idleTicks = 0;
                        getControllerManager().hide();
                    }
                    break;
                case NOTIFY_CHANNEL_BY_TYPE:
                    LogUtil.i(logTag, "NOTIFY_CHANNEL_BY_TYPE--------------");
                    // Arrives 500 ms after the last type focus change. The manager's pending tasks
                    // are cleared before the focused type's channels load; isRefresh is false, so
                    // a stats event is reported and no row is focused.
                    controllerManager.clearTask();
                    LiveType type = getSelectedType();
                    if (type != null) {
                        LogUtil.i(logTag, "notifyLiveChannels-->");
                        notifyLiveChannels(type, false);
                    }
                    break;
                case NOTIFY_EPG_BY_DATE:
                    LogUtil.i(logTag, "NOTIFY_EPG_BY_DATE--------------");
                    // Arrives 500 ms after the last date focus change and reloads programmes only
                    // if the selected day string changed.
                    refreshEpgsIfDateChanged();
                    break;
                case NOTIFY_CHANNEL_EPG: {
                    // Sent by refreshEpgs. It finds the channel row by the channel's vid tag and
                    // replaces its text with the title of the manager's current programme, but
                    // only when the channel column and that row are visible and the title is
                    // non-empty.
                    if (channelListView != null && channelLayout.getVisibility() == View.VISIBLE) {
                        LiveChannel liveChannel = (LiveChannel) msg.obj;
                        LogUtil.i(logTag, "liveChannel = " + liveChannel.name);
                        if (liveChannel != null) {
                            TextView textView = (TextView) channelListView.findViewWithTag(liveChannel.vid);
                            if (textView != null && textView.getVisibility() == View.VISIBLE) {
                                Epg epg = controllerManager.peekCurrentEpg(liveChannel);
                                if (epg != null) {
                                    if (!TextUtils.isEmpty(epg.title)) {
                                        textView.setText(epg.title);
                                    }
                                }
                            }
                        }
                    }
                }
                break;

                case MSG_FAV_HINT_HIDE:
                    // Sent three seconds after the favourite hint appears, or sooner via
                    // scheduleFavHintHide(false).
                    favHintView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Restarts the hide timer. A value of Integer.MAX_VALUE, zero or below is stored as 10 000 ms,
     * so later restarts from touches and keys use that default.
     */
    public void setAutoHideTime(int autoHideTime) {
        LogUtil.i(logTag, "setAutoHideTime=" + autoHideTime);
        idleTicks = 0;
        this.autoHideTime = autoHideTime;
        uiHandler.removeMessages(MSG_HIDE);
        if (this.autoHideTime == Integer.MAX_VALUE || this.autoHideTime <= 0) {
            this.autoHideTime = 10 * 1000;
        }
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE, autoHideTime);
    }

    /**
     * Both sizes are scaled to the screen once here, and loadRootTypes runs now so typeItems is
     * ready before the first show().
     */
    public EpgView(final Context context, LiveControllerManager manager) {
        super(context);
        this.context = context;
        controllerManager = manager;
        umengChannel = Utils.getUmengChannel(this.context);
        scrollOffset = ScreenParameter.getFitHeight(context, 272);
        itemHeight = ScreenParameter.getFitHeight(context, 90);
        Log.d(logTag, "mUmengChannel2222=" + umengChannel);
        loadRootTypes();
    }

    /**
     * Type whose channels were loaded most recently; onItemFocusChanged compares it by reference
     * to skip reloading when focus returns to the same type.
     */
    public LiveType lastNotifiedType = null;
    OnItemEventListener focusListener;

    public void setListener(EpgListener listener) {
        this.listener = listener;
    }

    /**
     * Adapters are created after bindViews because bindListeners reaches into operateLayout and
     * the adapters. The channel and programme adapters receive the listener value current at this
     * call, so setListener has to come earlier for them to get a non-null listener.
     */
    @Override
    protected View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ly_live_epg, null);
        bindViews(view);
        typeAdapter = new TypeAdapter(context);
        channelAdapter = new ChannelAdapter(context);
        channelAdapter.bindLiveSource(controllerManager, listener);
        epgAdapter = new EpgAdapter(context);
        epgAdapter.bindLiveSource(controllerManager, listener);
        dateAdapter = new DateAdapter(context);

        bindListeners();

        typeListView.setAdapter(typeAdapter);
        channelListView.setAdapter(channelAdapter);
        programListView.setAdapter(epgAdapter);
        dateListView.setAdapter(dateAdapter);

        return view;
    }

    /**
     * Picks the JSON file in order: the default, a variant for that umengChannel value, and the
     * simple file when the device is not flagged excellent, which overrides both. Each array entry
     * becomes a TypeItem; missing keys read as empty strings. Empty or missing JSON leaves
     * typeItems as it was, and a parse error keeps the entries read before it.
     */
    public void loadRootTypes() {
        String fileName = "rootBean.json";
        if ("live_diyomate".equals(umengChannel)) {
            fileName = "rootBean_dymt.json";
        }
        if (!AppInitializer.excellentDevice) {
            fileName = "rootBeanSimple.json";
        }
        String json = AppListUtil.readFile(context, fileName);
        if (!TextUtils.isEmpty(json)) {
            typeItems = new ArrayList<TypeItem>();
            try {
                JSONArray array = new JSONArray(json);
                final int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject entry = array.getJSONObject(i);
                    if (entry != null) {
                        TypeItem item = new TypeItem();
                        item.name = entry.optString("name");
                        item.focusImg = entry.optString("focusImg");
                        item.img = entry.optString("img");
                        // The entry with this fixed name is kept only when
                        // SoManagerUtil.isTopAppList() is true; every other name is always kept.
                        if (!"应用推荐".equals(item.name) || SoManagerUtil.isTopAppList()) {
                            typeItems.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i(logTag, e.toString());
            }
        }
    }

    /**
     * Same parsing as loadRootTypes but with the push file names, replacing typeItems; the simple
     * file is still used on devices not flagged excellent.
     */
    public void loadPushTypes() {
        String fileName = "rootBean_tuisong.json";
        if ("live_diyomate".equals(umengChannel)) {
            fileName = "rootBean_dymt_tuisong.json";
        }
        if (!AppInitializer.excellentDevice) {
            fileName = "rootBeanSimple.json";
        }
        String json = AppListUtil.readFile(context, fileName);
        if (!TextUtils.isEmpty(json)) {
            typeItems = new ArrayList<TypeItem>();
            try {
                JSONArray array = new JSONArray(json);
                final int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject entry = array.getJSONObject(i);
                    if (entry != null) {
                        TypeItem item = new TypeItem();
                        item.name = entry.optString("name");
                        item.focusImg = entry.optString("focusImg");
                        item.img = entry.optString("img");
                        if (!"应用推荐".equals(item.name) || SoManagerUtil.isTopAppList()) {
                            typeItems.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i(logTag, e.toString());
            }
        }
    }

    /**
     * Does nothing until setListener has been called. It resets the columns to type plus channel,
     * restores the last played type and channel, and reloads both lists.
     */
    @Override
    public void show() {
        LogUtil.i(logTag, "isExcellentDevice=" + AppInitializer.excellentDevice);
        if (listener != null) {
            favHintView.setVisibility(View.GONE);
            showFavHint = true;

            if (typeListView != null && channelListView != null) {
                // All four lists block focus while they rebuild; the channel list's second
                // post-layout callback in notifyLiveChannels gives focus back to them.
                typeListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                channelListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                programListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                dateListView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                resetPanelTranslation();
            }
            // Refreshed before the right arrow is set below, since the arrow is hidden in simple
            // mode.
            updateSimpleMode();
            listener.onShow();
            typeLayout.setVisibility(View.VISIBLE);
            channelLayout.setVisibility(View.VISIBLE);
            programLayout.setVisibility(View.INVISIBLE);
            dateLayout.setVisibility(View.INVISIBLE);
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(simpleMode ? View.GONE : View.VISIBLE);
            operateLayout.setFocusable(false);
            // Focus starts in the channel column, so switchPanel's first key press is handled from
            // the channel state.
            listViewType = "channel";
            // getRecentDates lists seven days oldest first with the current server time last, so
            // index 6 formats to today's day string.
            ArrayList<Long> dates = getRecentDates();
            long today = dates.get(6);
            lastDate = dateFormat.format(new Date(today));

            LiveType lastType = listener.getLiveType();
            LiveChannel lastChannel = listener.getLiveChannel();
            if (lastChannel != null && lastType != null) {
                LogUtil.i(logTag, "type-->" + lastType.toString());
                LogUtil.i(logTag, "channel-->" + lastChannel.toString());

                // Restores the playing type and channel, then matches the type's source against
                // the root entry names to find selectedType; with no match, selectedType keeps its
                // previous value.
                selectedLiveType = lastType;
                selectedChannel = lastChannel;
                String root = lastType.source;
                for (int i = 0, max = typeItems.size(); i < max; i++) {
                    TypeItem item = typeItems.get(i);
                    if (item.name.equals(root)) {
                        selectedType = item;
                        break;
                    }
                }

                // isRefresh true moves focus to the playing channel once the list lays out and may
                // show the favourite hint, and no stats event is sent.
                notifyLiveChannels(lastType, true);
                loadTypesByRoot(root);
            }
            // In simple mode there is no programme panel, so the arrow is hidden and the operate
            // button can take focus.
            if (AppConfig.isSimpleMode()) {
                rightArrow.setVisibility(View.GONE);
                operateLayout.setFocusable(true);
            }
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending message and runnable on uiHandler,
     * including the auto-hide, the debounced reloads and any delayed EpgLoadTask.
     */
    @Override
    public void dismiss() {

        if (listener != null) {
            listener.onDismiss();
        }
        uiHandler.removeCallbacksAndMessages(null);
        programLayout.setVisibility(View.INVISIBLE);
        dateLayout.setVisibility(View.GONE);
        channelLayout.setVisibility(View.GONE);
        typeLayout.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);
    }

    @Override
    public void onRelease() {}

    /**
     * Any touch hides the favourite hint at once and restarts the auto-hide timer before normal
     * dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        LogUtil.i(logTag, "dispatchTouchEvent=" + event);
        scheduleFavHintHide(false);

        uiHandler.removeMessages(MSG_HIDE);
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE, autoHideTime);
        return super.dispatchTouchEvent(event);
    }

    /**
     * On each key-down this hides the favourite hint, calls the manager's resendTsTip and restarts
     * the auto-hide timer. Left/right presses are dropped while loading or within 300 ms of the
     * last accepted one: presses at 0, 200 and 350 ms pass, drop and pass, because 350 - 0 ≥ 300.
     * Back hides the manager and is consumed. Accepted arrows go on to the focused row, whose
     * adapter calls onItemKey.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            final int keyCode = event.getKeyCode();
            LogUtil.i(logTag, "dispatchKeyEvent=" + event);
            scheduleFavHintHide(false);

            if (getControllerManager() instanceof LiveControllerManager) {
                ((LiveControllerManager) getControllerManager()).resendTsTip();
            }

            uiHandler.removeMessages(MSG_HIDE);
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE, autoHideTime);

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    final long now = System.currentTimeMillis();

                    if (loading || now - lastKeyTime < SWITCH_SHOW_INTERVAL) {
                        return true;
                    }
                    lastKeyTime = now;
                    break;
                case KeyEvent.KEYCODE_BACK:
                    getControllerManager().hide();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Prefers the type adapter's item at its selected position; with no adapter or no LiveType
     * there, it returns the last stored selectedLiveType.
     */
    private LiveType getSelectedType() {
        if (typeAdapter != null) {
            Object item = typeAdapter.getItem(typeAdapter.getSelectedPosition());
            if (item != null && item instanceof LiveType) {
                return (LiveType) item;
            }
        }
        return selectedLiveType;
    }

    /**
     * Same fallback pattern for the channel column, returning selectedChannel when the adapter has
     * no LiveChannel at its selected position.
     */
    private LiveChannel getSelectedChannel() {
        if (channelAdapter != null) {
            Object item = channelAdapter.getItem(channelAdapter.getSelectedPosition());
            if (item != null && item instanceof LiveChannel) {
                return (LiveChannel) item;
            }
        }
        return selectedChannel;
    }

    /**
     * Same fallback pattern for the programme column.
     */
    private Epg getSelectedEpg() {
        if (epgAdapter != null) {
            Object item = epgAdapter.getItem(epgAdapter.getSelectedPosition());
            if (item != null && item instanceof Epg) {
                return (Epg) item;
            }
        }
        return selectedEpg;
    }

    /**
     * Same fallback pattern for the date column; callers treat a result of 0 as "no day selected".
     */
    private long getSelectedDate() {
        if (dateAdapter != null) {
            Object item = dateAdapter.getItem(dateAdapter.getSelectedPosition());
            if (item != null && item instanceof Long) {
                return (Long) item;
            }
        }
        return selectedDate;
    }

    /**
     * Moves the visible columns for a left or right step, based on which list last had focus; it
     * always returns false. From the channel column, left slides the panels back and shows the
     * types, and right slides them left by 121 scaled units and shows the programmes. From the
     * programme column, right slides further (393 units) to show the dates in place of the
     * channels, and left undoes that. From the type column, left hides the channels and right
     * makes the operate button focusable.
     */
    private boolean switchPanel(boolean isLeftKey) {
        LogUtil.i(logTag, ",listViewType=" + listViewType + ",isLeftKey=" + isLeftKey);
        if ("channel".equals(listViewType)) {
            if (isLeftKey) {
                if (typeLayout.getVisibility() != View.VISIBLE) {

                    // The type column is shown at its resting position, so any slide from an
                    // earlier right move is undone first.
                    resetPanelTranslation();

                    leftArrow.setVisibility(View.GONE);
                    programLayout.setVisibility(View.INVISIBLE);
                    typeLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (programLayout.getVisibility() != View.VISIBLE) {

                    animatePanels(false, 121, 207);

                    final boolean refreshOnShow = programLayout.getVisibility() == View.VISIBLE;

                    programLayout.setVisibility(View.VISIBLE);
                    typeLayout.setVisibility(View.INVISIBLE);
                    leftArrow.setVisibility(View.VISIBLE);

                    // The programme list has its real size only after this layout pass, so the
                    // selected channel's programmes load then, and a MobclickAgent event is
                    // counted, provided the channel list has items.
                    programLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @SuppressWarnings("deprecation")
                                public void onGlobalLayout() {
                                    programLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    LiveChannel selectedChannel = getSelectedChannel();
                                    if (!refreshOnShow && channelAdapter.getItemCount() > 0) {
                                        if (selectedChannel != null) {

                                            notifyLiveEpgs(selectedChannel);
                                        }
                                        MobclickAgent.onEvent(context, "30param_live_count", "直播EPG");
                                    }
                                }
                            });
                }
            }
        } else if ("epg".equals(listViewType)) {
            if (isLeftKey) {
                if (dateLayout.getVisibility() == View.VISIBLE) {

                    animatePanels(false, 121, 207);

                    rightArrow.setVisibility(View.VISIBLE);
                    dateLayout.setVisibility(View.INVISIBLE);
                    channelLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (channelLayout.getVisibility() == View.VISIBLE) {

                    animatePanels(false, 393, 0);

                    rightArrow.setVisibility(View.INVISIBLE);
                    channelLayout.setVisibility(View.INVISIBLE);
                    dateLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if ("type".equals(listViewType)) {
            if (isLeftKey) {
                channelLayout.setVisibility(View.INVISIBLE);
            } else {
                operateLayout.setFocusable(true);
            }
        }
        return false;
    }

    /**
     * Fills the type column with the root's types minus hidden ones and selects the listener's
     * current type, or index 0 when it is not among them. For example, types [A(hidden), B, C]
     * with current type C give [B, C] with index 1. With no visible types, or no current type, the
     * column is cleared and the empty view shown.
     */
    private void loadTypesByRoot(final String root) {
        LogUtil.i(logTag, "notifyLiveTypes-->root=" + root);
        if (listener == null || root == null) {
            return;
        }

        ArrayList<LiveType> allTypes = listener.getTypesByRoot(root);
        int allSize = allTypes == null ? 0 : allTypes.size();

        ArrayList<LiveType> types = null;
        if (allSize > 0) {
            types = new ArrayList<LiveType>();
            for (int i = 0; i < allSize; i++) {
                LiveType type = allTypes.get(i);
                if (!type.hidden) {
                    types.add(type);
                }
            }
        }

        LiveType lastType = listener.getLiveType();
        if (types != null && lastType != null && types.size() > 0) {
            int tempSelectedPosition = 0;
            if (types.contains(lastType)) {
                tempSelectedPosition = types.indexOf(lastType);
            }
            final int selectedIndex = tempSelectedPosition;
            typeListView.removeAllViews();
            typeAdapter.setItems(types);
            typeAdapter.setSelectedPosition(tempSelectedPosition);
            // Two layout passes: the first scrolls the selected row to scrollOffset, and only
            // after the second does that row's view exist for findViewByPosition, so the adapter
            // can mark it as focused.
            typeListView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            typeListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            final LinearLayoutManager layoutManager = (LinearLayoutManager) typeListView
                                    .getLayoutManager();
                            if (selectedIndex != -1) {
                                layoutManager.scrollToPositionWithOffset(selectedIndex, scrollOffset);
                                typeListView.getViewTreeObserver().addOnGlobalLayoutListener(
                                        new ViewTreeObserver.OnGlobalLayoutListener() {
                                            public void onGlobalLayout() {
                                                typeListView.getViewTreeObserver()
                                                        .removeGlobalOnLayoutListener(this);
                                                View v = layoutManager.findViewByPosition(selectedIndex);
                                                typeAdapter.setFocusedView(v);
                                            }
                                        });
                            }
                        }
                    });
            selectedLiveType = types.get(tempSelectedPosition);
        } else {
            typeListView.removeAllViews();
            typeAdapter.setItems(null);
            emptyTypeView.setVisibility(View.VISIBLE);
            selectedLiveType = null;
        }

    }

    /**
     * Loads the channels of a type into the channel column, selects the playing channel (index 0
     * when it is absent) and sets the operate button for that type. A null type clears both the
     * channel and programme columns. Hidden channels are skipped. With isRefresh true, focus goes
     * to the selected row after layout and the favourite hint may show.
     */
    public void notifyLiveChannels(final LiveType type, final boolean isRefresh) {
        LogUtil.i(logTag, "notifyLiveChannels-->type=" + type + "   " + isRefresh);
        loading = true;
        if (type == null) {
            channelAdapter.setItems(null);
            channelListView.setVisibility(View.GONE);
            emptyChannelView.setVisibility(View.VISIBLE);
            selectedChannel = null;

            programListView.removeAllViews();
            programListView.setVisibility(View.GONE);
            emptyProgramView.setVisibility(View.VISIBLE);

            epgAdapter.setPrograms(null);
            selectedEpg = null;

            loading = false;
            return;
        }

        if (listener == null || type == null) {
            return;
        }

        if (!isRefresh) {
            // Reported only for user-driven loads, with keys built as source plus "|&" plus name,
            // and source plus "|&" plus id.
            StatsReporter.reportEvent(getContext(),
                    String.format("%s%s%s", type.source, "|&", type.name),
                    String.format("%s%s%d", type.source, "|&", type.id), null);
        }

        lastNotifiedType = type;

        LiveChannel lastChannel = listener.getLiveChannel();

        ArrayList<LiveChannel> allChannels = listener.getChannelsByType(type);
        int allSize = allChannels == null ? 0 : allChannels.size();

        ArrayList<LiveChannel> channels = null;
        if (allSize > 0) {
            channels = new ArrayList<LiveChannel>();
            for (int i = 0; i < allSize; i++) {
                LiveChannel channel = allChannels.get(i);
                if (!channel.hidden) {
                    channels.add(channel);
                } else {
                    LogUtil.i(logTag, ",notifyLiveChannels hide=" + channel);
                }
            }
        }

        if (channelListView != null) {

            if (channelListView.getChildCount() > 0) {
                channelListView.removeAllViews();
            }
            if (channels != null && channels.size() > 0) {
                int tempSelectedPosition = 0;
                if (channels.contains(lastChannel)) {
                    tempSelectedPosition = channels.indexOf(lastChannel);
                }
                final int selectedIndex = tempSelectedPosition;
                channelAdapter.setItems(channels);
                channelAdapter.setSelectedPosition(tempSelectedPosition);
                // First layout scrolls the selected channel to scrollOffset; the second, after the
                // scroll has laid out, re-enables focus on the lists and clears loading. Until
                // then, left/right keys stay blocked.
                channelListView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {
                                channelListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                ((LinearLayoutManager) channelListView.getLayoutManager())
                                        .scrollToPositionWithOffset(selectedIndex, scrollOffset);
                                channelListView.getViewTreeObserver().addOnGlobalLayoutListener(
                                        new ViewTreeObserver.OnGlobalLayoutListener() {
                                            public void onGlobalLayout() {
                                                channelListView.getViewTreeObserver()
                                                        .removeGlobalOnLayoutListener(this);

                                                channelListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                                // Only on a refresh (from show) does focus move into
                                                // the channel list, because the row view exists only
                                                // after the second layout.
                                                if (isRefresh) {
                                                    int position = channelAdapter.getSelectedPosition();
                                                    View selectedView = focusItem(channelListView, position);
                                                    LiveChannel channel = channelAdapter.getItem(position);
                                                    showFavHintIfNeeded(selectedView, channel);
                                                }
                                                if (typeListView != null
                                                        && channelListView != null) {
                                                    typeListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                                    programListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                                    dateListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                                                    loading = false;
                                                }
                                            }
                                        });

                            }
                        });
                selectedChannel = channels.get(tempSelectedPosition);
                emptyChannelView.setVisibility(View.INVISIBLE);
            } else {
                channelAdapter.setItems(null);
                selectedChannel = null;
                emptyChannelView.setVisibility(View.VISIBLE);
                // With no channels there is no layout callback to clear loading, so it is cleared
                // here.
                loading = false;
            }

            if (emptyChannelView != null && emptyChannelView instanceof TextView) {
                TextView emptyView = emptyChannelView;
                if (emptyView != null) {
                    // The operate button and empty-view text depend on the type: the DTV type
                    // offers a channel search, the favourite and custom types offer editing with
                    // their own empty messages, and any other type hides the button and shows the
                    // generic empty text only when there are no channels.
                    if (LiveControllerManager.DTV_TYPE.equals(type)) {
                        operateText.setText("频道搜索");
                        operateImage.setVisibility(View.VISIBLE);
                        operateLayout.setVisibility(View.VISIBLE);
                    } else if (favType.equals(type)) {
                        operateText.setText("频道设置");
                        emptyView.setText(R.string.edit_fav_msg);
                        operateImage.setVisibility(View.GONE);
                        operateLayout.setVisibility(View.VISIBLE);
                    } else if (customType.equals(type)) {
                        operateText.setText("添加自建频道");
                        emptyView.setText(R.string.edit_custom_msg);
                        operateImage.setVisibility(View.GONE);
                        operateLayout.setVisibility(View.VISIBLE);
                    } else {
                        boolean match = !ListUtil.isEmpty(channels);
                        emptyView.setVisibility(match ? View.GONE : View.VISIBLE);
                        emptyView.setText(R.string.empty_txt);
                        operateLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Loads today's programmes for a channel, but only while the programme panel is visible;
     * otherwise it clears loading and epgPending and loads nothing.
     */
    private void notifyLiveEpgs(LiveChannel channel) {
        LogUtil.i(logTag, "notifyLiveEpgs channel=" + channel + ",epgViewVisiable="
                + (programLayout.getVisibility() == View.VISIBLE));
        if (programLayout.getVisibility() != View.VISIBLE) {
            loading = false;
            epgPending = false;
            return;
        }
        loading = true;
        if (channel == null) {
            programListView.removeAllViews();
            epgAdapter.setPrograms(null);
            programListView.setVisibility(View.GONE);
            emptyProgramView.setVisibility(View.VISIBLE);
            epgPending = false;
            selectedEpg = null;
            loading = false;
            return;
        }

        // Only channels with hasEpg or hasPlayback set have a guide to look up; all others show the
        // empty view.
        if (channel.hasEpg || channel.hasPlayback) {
            // Today is taken from server time, so the day key can differ from the device clock's
            // date.
            String date = dateFormat.format(new Date(ServerTime.getTime(context)));
            loadEpgsByDate(channel, date);
        } else {
            programListView.removeAllViews();
            epgAdapter.setPrograms(null);
            programListView.setVisibility(View.GONE);
            emptyProgramView.setVisibility(View.VISIBLE);
            selectedEpg = null;
            loading = false;
            epgPending = false;
        }
    }

    /**
     * Shows the cached programmes of one channel for one day. When the cache has none, the empty
     * view is shown and the manager is asked to fetch them; refreshEpgs reloads later when called
     * with the same channel and the date column's selected day.
     */
    private void loadEpgsByDate(final LiveChannel channel, String date) {
        LogUtil.i(logTag, "notifyLiveEpgs--------------->channel=" + channel + "->date=" + date);
        loading = true;
        if (channel == null || date == null) {
            loading = false;
            return;
        }
        ArrayList<Epg> epgs = controllerManager.getEpgsByDate(channel, date);

        if (epgs == null || epgs.size() == 0) {
            programListView.removeAllViews();
            epgAdapter.setPrograms(null);
            programListView.setVisibility(View.GONE);
            emptyProgramView.setVisibility(View.VISIBLE);

            controllerManager.requestEpgInfo(channel, date);
            epgPending = false;
            loading = false;
            return;
        }
        emptyProgramView.setVisibility(View.INVISIBLE);
        programListView.setVisibility(View.VISIBLE);

        int epgSize = epgs.size();

        final long now = ServerTime.getTime(context);

        // Defaults to the first programme when none matches the loop's test.
        int tempSelectedEpgPosition = 0;
        // 选中正在播放的节目，或当前时间所在的节目
        for (int i = 0; i < epgSize; i++) {
            Epg epg = epgs.get(i);
            // The test is reference identity with the manager's live programme, so only the same
            // Epg object matches, not an equal copy. For example, with programmes [a, b, c], no
            // live match and b's time state 0, index 1 is selected.
            if (epg == ((LiveControllerManager) getControllerManager()).getLiveEpg()) {
                tempSelectedEpgPosition = i;
                break;
            }
            if (epg.getTimeState(now) == 0) {
                tempSelectedEpgPosition = i;
                break;
            }
        }

        if (programListView.getChildCount() > 0) {
            programListView.removeAllViews();
        }

        // The adapter is refilled and the selection made only while the list is not scrolling.
        if (programListView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            epgAdapter.setPrograms(epgs);
            epgAdapter.setSelectedPosition(tempSelectedEpgPosition);

            final int selectedIndex = tempSelectedEpgPosition;
            // Same two-pass layout as the channel list: scroll first, then, once the scrolled rows
            // exist, focus the selected programme if epgPending asked for it, and clear loading.
            programListView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {

                            programListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            ((LinearLayoutManager) programListView.getLayoutManager())
                                    .scrollToPositionWithOffset(selectedIndex, scrollOffset);
                            programListView.getViewTreeObserver().addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                        public void onGlobalLayout() {
                                            programListView.getViewTreeObserver()
                                                    .removeGlobalOnLayoutListener(this);
                                            if (epgPending) {
                                                focusItem(programListView, epgAdapter.getSelectedPosition());
                                                epgPending = false;
                                            }
                                            loading = false;
                                        }
                                    });

                        }
                    });
            selectedEpg = epgs.get(tempSelectedEpgPosition);
        }
    }

    /**
     * Fills the date column with the last seven days and selects the day on which the programme
     * starts. A null programme clears the column instead.
     */
    private void notifyDates(Epg epg) {
        LogUtil.e(logTag, "notifyDates-->epg=" + epg);
        loading = true;
        if (epg == null) {
            dateListView.setVisibility(View.GONE);
            emptyDateView.setVisibility(View.VISIBLE);
            dateListView.removeAllViews();
            dateAdapter.setSelectedPosition(-1);
            dateAdapter.setDates(null);
            loading = false;
            return;
        }
        dateListView.setVisibility(View.VISIBLE);
        emptyDateView.setVisibility(View.GONE);
        final long now = ServerTime.getTime(context);

        final long epgTime = epg != null ? epg.startTime : now;
        final String epgDate = dateFormat.format(new Date(epgTime));

        final ArrayList<Long> dates = getRecentDates();
        final int size = dates.size();

        // Defaults to the last entry, today. A programme that started two days ago matches index
        // 4, since entry i lies 6 - i days back; a start older than six days or on a later day
        // keeps index 6.
        int tempSelectedPosition = size - 1;
        for (int i = 0; i < size; i++) {
            final long time = dates.get(i);
            final String date = dateFormat.format(new Date(time));
            if (TextUtils.equals(epgDate, date)) {
                tempSelectedPosition = i;
                break;
            }
        }
        dateListView.removeAllViews();
        dateAdapter.setDates(dates);
        dateAdapter.setSelectedPosition(tempSelectedPosition);
        final int selectedIndex = tempSelectedPosition;
        // After layout, the selected date row is looked up and handed to the adapter's
        // updateSelection, and loading is cleared; that work is passed to HttpExecutor.execute.
        dateListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @SuppressWarnings("deprecation")
                    public void onGlobalLayout() {
                        dateListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        HttpExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (selectedIndex != -1) {
                                    View v = dateListView.getLayoutManager().findViewByPosition(selectedIndex);
                                    dateAdapter.updateSelection(v);
                                }
                                loading = false;
                            }
                        });
                    }
                });
    }

    /**
     * Entry point for fresh programme data of one channel and day. It always updates the channel
     * row's current title, and it reloads the programme list only when the date column is visible
     * with the same channel and the same day selected.
     */
    public void refreshEpgs(LiveChannel channel, String date) {
        if (channel != null && date != null) {
            uiHandler.sendMessage(uiHandler.obtainMessage(NOTIFY_CHANNEL_EPG, channel));
            if (dateLayout.getVisibility() == View.VISIBLE) {
                LiveChannel selectedChannel = getSelectedChannel();
                long time = getSelectedDate();
                if (time != 0) {
                    String selectedDate = dateFormat.format(new Date(time));
                    if (selectedChannel != null && selectedChannel.equals(channel)
                            && TextUtils.equals(selectedDate, date)) {
                        LogUtil.i(logTag, "notifyLiveEpgs-->asycNotifyLiveEpgs");
                        loadEpgsByDate(channel, selectedDate);
                    }
                }
            }
        }
    }

    /**
     * Callbacks that the owner supplies through setListener. The get* methods feed the lists, and
     * the on* methods report user actions and the show/dismiss lifecycle.
     */
    public interface EpgListener {

        LiveType getLiveType();

        LiveChannel getLiveChannel();

        /**
         * Returning true makes the click handler park focus on tempFocusView and refocus the
         * programme after the list rebinds.
         */
        boolean onChangeLiveEpg(LiveChannel channel, LiveType type, Epg epg, View epgView);

        ArrayList<LiveType> getTypesByRoot(String rootType);

        ArrayList<LiveChannel> getChannelsByType(LiveType type);

        void onChangeLiveChannel(LiveChannel channel, LiveType type);

        void onEditLiveFav();

        void onEditLiveCustom();

        void onSearchDtv();

        void onShow();

        void onDismiss();

        boolean isSimpleVersion();

        boolean isShowChannelNo();
    }

    /**
     * Hooks the type adapter's count to the manager's custom channel count, wires the operate
     * button's keys, focus and clicks, and then installs the shared item listener.
     */
    private void bindListeners() {

        typeAdapter.setCountProvider(new TypeAdapter.CountProvider() {
            @Override
            public int getCount() {
                return controllerManager.getCustomChannelCount(false);
            }
        });
        operateLayout.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Left from the operate button returns focus to the selected type row and
                    // consumes the key.
                    if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                        focusItem(typeListView, typeAdapter.getSelectedPosition());
                        Log.d("jdoe", "makeItemFocus mTypeRecyclerView pos = " + typeAdapter.getSelectedPosition());
                        return true;
                    }
                }
                return false;
            }
        });

        operateLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The operate button is tagged "channel", so while it has focus switchPanel
                    // treats the channel column as current.
                    listViewType = (String) v.getTag();
                }
                LogUtil.i(logTag, "mOperateView hasFocus=" + hasFocus + ",mListViewType=" + listViewType);
            }
        });

        operateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    // The action follows the selected type: DTV opens the search, custom opens
                    // custom editing, and any other type opens favourite editing.
                    if (LiveControllerManager.DTV_TYPE.equals(getSelectedType())) {
                        listener.onSearchDtv();
                    } else if (LiveControllerManager.CUSTOM_TYPE.equals(getSelectedType())) {
                        listener.onEditLiveCustom();
                    } else {
                        listener.onEditLiveFav();
                    }
                }
            }
        });

        initFocusCallbacks();
    }

    /**
     * Reloads the programme list for the selected channel only when the selected day's string
     * differs from lastDate; an unchanged day just clears loading. lastDate is then updated either
     * way.
     */
    private void refreshEpgsIfDateChanged() {
        long time = getSelectedDate();
        LiveChannel channel = getSelectedChannel();
        if (time != 0 && channel != null) {
            String date = dateFormat.format(new Date(time));

            if (!date.equals(lastDate)) {
                LogUtil.i(logTag, "notifyLiveEpgs-->refreshEpgsByDate");
                loadEpgsByDate(channel, date);
            } else {
                loading = false;
            }

            lastDate = date;
        }
    }

    /**
     * Besides binding fields, the tags set here are what the focus and click handlers copy into
     * listViewType, and every list gets the same focusManager and zero margin.
     */
    private void bindViews(View view) {

        leftArrow = view.findViewById(R.id.leftArrow);
        rightArrow = view.findViewById(R.id.rightArrow);
        operateLayout = view.findViewById(R.id.rlayout_operate);
        operateImage = (ImageView) (view.findViewById(R.id.img_operate));
        operateText = (TextView) (view.findViewById(R.id.txt_operate));

        typeLayout = view.findViewById(R.id.typeLayout);
        channelLayout = view.findViewById(R.id.channelLayout);
        programLayout = view.findViewById(R.id.programLayout);
        dateLayout = view.findViewById(R.id.dateLayout);

        emptyTypeView = (TextView) view.findViewById(R.id.emptyType);
        emptyChannelView = (TextView) view.findViewById(R.id.emptyChannel);
        emptyProgramView = (TextView) view.findViewById(R.id.emptyProgram);
        emptyDateView = (TextView) view.findViewById(R.id.emptyDate);

        typeListView = (RecyclerView) view.findViewById(R.id.typeListView);
        tempFocusView = view.findViewById(R.id.temp_focus);
        typeListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        channelListView = (RecyclerView) view.findViewById(R.id.channelListView);
        channelListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        programListView = (RecyclerView) view.findViewById(R.id.programListView);
        programListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        dateListView = (RecyclerView) view.findViewById(R.id.dateListView);
        dateListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        typeListView.setFocuseManager(focusManager);
        channelListView.setFocuseManager(focusManager);
        programListView.setFocuseManager(focusManager);
        dateListView.setFocuseManager(focusManager);

        typeListView.setMargin(0);
        channelListView.setMargin(0);
        programListView.setMargin(0);
        dateListView.setMargin(0);

        typeListView.setTag("type");
        channelListView.setTag("channel");
        operateLayout.setTag("channel");
        programListView.setTag("epg");
        dateListView.setTag("date");

        favHintView = view.findViewById(R.id.view_add_fav_hint);
    }

    /**
     * Shows the "add to favourites" hint next to the focused channel row. It needs the per-show
     * flag and a channel that is not local, not DTV, not yet a favourite and has an empty
     * sourceUrl. How often it shows depends on the stored "add_fav_count": always below 2, about
     * half the time at 2, and about one time in ten at 3 or more, using the current millisecond as
     * the coin.
     */
    private void showFavHintIfNeeded(View selectedView, LiveChannel channel) {
        boolean needShowFavHint = showFavHint;
        boolean showFav = needShowFavHint && selectedView != null && channel != null && !(channel.isLocalChannel || channel.isDtv)
                && !channel.favorite;

        showFav = showFav && TextUtils.isEmpty(channel.sourceUrl);
        Log.d("jdoe", "mNeedShowFavHint = " + needShowFavHint + " view = " + selectedView + " channel = " + channel);
        if (showFav) {
            boolean needShow = true;
            int count = PrefUtil.getInt("add_fav_count", 0);
            if (count >= 3) {
                needShow = (6 == System.currentTimeMillis() % 10);
            } else if (count >= 2) {
                needShow = (1 == System.currentTimeMillis() % 2);
            }

            // While sFirstHintPending is set, a refusal gets a second coin flip on the clock's
            // parity.
            if (sFirstHintPending && !needShow) {
                needShow = (1 == System.currentTimeMillis() % 2);
            }
            sFirstHintPending = true;

            Log.d("jdoe", "needShow = " + needShow + " count = " + count);
            if (needShow) {
                showFavHint = false;
                int[] location = new int[2];
                selectedView.getLocationOnScreen(location);
                ViewGroup.LayoutParams params = favHintView.getLayoutParams();
                // The hint is placed only when its layout params are FrameLayout params. It sits
                // 270 scaled width units to the right of and 25 scaled height units below the
                // row's on-screen position, and it hides after three seconds.
                if (params != null && params instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams hintParams = (FrameLayout.LayoutParams) params;
                    hintParams.leftMargin = location[0] + ScreenParameter.getFitWidth(context, 270);
                    hintParams.topMargin = location[1] + ScreenParameter.getFitHeight(context, 25);
                    favHintView.setLayoutParams(hintParams);
                    favHintView.setVisibility(View.VISIBLE);
                    scheduleFavHintHide(true);
                }
                Log.d("jdoe", "location x = " + location[0] + " y = " + location[1]);
            }
        }
    }

    /**
     * Does nothing unless the hint is visible. With delay it replaces any pending hide with one
     * three seconds later; without delay it hides now and cancels the pending hide.
     */
    private void scheduleFavHintHide(boolean delay) {
        if (favHintView.getVisibility() == View.VISIBLE) {
            uiHandler.removeMessages(MSG_FAV_HINT_HIDE);
            if (delay) {
                uiHandler.sendEmptyMessageDelayed(MSG_FAV_HINT_HIDE, 3 * 1000);
            } else {
                favHintView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Seven timestamps oldest first, exactly 24 h apart and all at the current server time of day:
     * for server time T the list is T - 6 days up to T. The 1000l literal makes the product long.
     */
    private ArrayList<Long> getRecentDates() {
        ArrayList<Long> dates = new ArrayList<Long>();
        long now = ServerTime.getTime(context);
        for (int i = 6; i >= 0; i--) {
            dates.add(now - i * 24 * 3600 * 1000l);
        }
        return dates;
    }

    /**
     * Focus search used by all four lists. Up from row 0, down from the last row, and any move
     * with no candidate view all keep the current focus. Moving down to a row whose bottom is past
     * the list height also keeps focus; otherwise, once the target's bottom reaches five rows, the
     * list scrolls by the excess. With itemHeight 90, a target bottom of 500 scrolls 50 px. Moving
     * up to a row above the top keeps focus, and a target less than one row from the top scrolls
     * up one row.
     */
    private RecyclerView.FocuseManager focusManager = new RecyclerView.FocuseManager() {
        @Override
        public View focusSearch(android.support.v7.widget.RecyclerView parent, View focused, View focusedView,
                int direction) {
            if (direction == View.FOCUS_UP) {
                if (parent.getChildAdapterPosition(focused) == 0) {
                    return focused;
                }
            }
            if (focusedView == null) {
                return focused;
            }
            if (direction == View.FOCUS_DOWN) {
                if (parent.getChildAdapterPosition(focused) == parent.getAdapter().getItemCount() - 1) {
                    return focused;
                }
                if (focusedView.getBottom() > parent.getHeight()) {
                    return focused;
                }
                int fiveItemHeight = itemHeight * 5;
                if (focusedView.getBottom() >= fiveItemHeight) {
                    parent.smoothScrollBy(0, focusedView.getBottom() - fiveItemHeight);
                }
            } else if (direction == View.FOCUS_UP) {
                if (focusedView.getTop() < 0) {
                    return focused;
                }
                if (focusedView.getTop() < itemHeight) {
                    parent.smoothScrollBy(0, -itemHeight);
                }
            }
            return focusedView;
        }
    };

    /**
     * Formats a programme's start or end time in the device zone. When the device's raw offset
     * equals Shanghai's (+8 h, daylight time ignored) it shows just "HH:mm"; otherwise it adds
     * "/MM-dd" because the local date may differ. A null programme gives "".
     */
    public static String formatEpgTime(Epg epg, boolean isBegin) {
        if (epg == null) {
            return "";
        }
        TimeZone timeZone = TimeZone.getDefault();

        if (timeZone.getRawOffset() == shanghaiZone.getRawOffset()) {
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("HH:mm");
            return isBegin ? sdf.format(new Date(epg.startTime)) : sdf.format(new Date(epg.endTime));
        } else {
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("HH:mm/MM-dd");
            return isBegin ? sdf.format(new Date(epg.startTime)) : sdf.format(new Date(epg.endTime));
        }

    }

    private void updateSimpleMode() {
        simpleMode = AppConfig.isSimpleMode();
    }

    public boolean isSimpleMode() {
        return simpleMode;
    }

    /**
     * One listener serves all four adapters and tells them apart by the key row's parent or by the
     * list passed in. onItemKey returns true to consume a key, onItemClick acts on selection, and
     * onItemFocusChanged selects and debounces reloads.
     */
    private void initFocusCallbacks() {
        focusListener = new OnItemEventListener() {
            @Override
            public boolean onItemKey(int keyCode, KeyEvent event, View v, int position) {
                boolean needHandle = false;
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    scheduleFavHintHide(false);
                    if (v != null) {
                        if (v.getParent() == typeListView) {
                            if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                                LiveType type = typeAdapter.getItem(position);
                                if (type != null) {
                                    String typename = type.name;
                                    // The favourite and custom types can have empty channel lists,
                                    // so right from such a type goes to the operate button when
                                    // there are no channel rows; any other type goes straight to
                                    // the selected channel.
                                    if (isManagedType(typename)) {
                                        if (channelListView != null && channelListView.getChildCount() > 0) {
                                            operateLayout.setFocusable(false);
                                            operateLayout.setNextFocusDownId(View.NO_ID);
                                            focusItem(channelListView, channelAdapter.getSelectedPosition());
                                            needHandle = true;
                                        } else {
                                            operateLayout.setFocusable(true);
                                            operateLayout.setNextFocusDownId(operateLayout.getId());
                                            operateLayout.requestFocus();
                                            needHandle = true;
                                        }
                                    } else {
                                        needHandle = true;
                                        focusItem(channelListView, channelAdapter.getSelectedPosition());
                                    }
                                }
                            }
                        } else if (v.getParent() == channelListView) {
                            if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                                // Up from the first channel of a favourite or custom type moves to
                                // the operate button above the list.
                                if (position == 0) {
                                    LiveType type = typeAdapter.getItem(typeAdapter.getSelectedPosition());
                                    if (type != null) {
                                        String typename = type.name;
                                        if (isManagedType(typename)) {
                                            operateLayout.setFocusable(true);
                                            operateLayout.requestFocus();
                                            needHandle = true;
                                        }
                                    }
                                }
                            } else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                                // Here epgPending records whether switchPanel is about to make the
                                // type column visible; if so, focus waits one layout pass, because
                                // the type rows cannot take focus before they are laid out.
                                epgPending = typeLayout.getVisibility() != View.VISIBLE;
                                needHandle = true;
                                switchPanel(true);

                                if (epgPending) {
                                    typeListView.getViewTreeObserver().addOnGlobalLayoutListener(
                                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                                public void onGlobalLayout() {
                                                    typeListView.getViewTreeObserver()
                                                            .removeGlobalOnLayoutListener(this);

                                                    focusItem(typeListView, typeAdapter.getSelectedPosition());
                                                }
                                            });
                                } else {
                                    focusItem(typeListView, typeAdapter.getSelectedPosition());
                                }
                            } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                                // In simple mode there is no programme panel, so right on a
                                // channel is consumed and goes nowhere.
                                if (simpleMode) {
                                    needHandle = true;
                                } else if (programLayout != null) {
                                    // When the programme panel is hidden, switchPanel shows it and
                                    // its layout callback loads the programmes, and epgPending
                                    // then moves focus onto the selected programme. When the panel
                                    // is already visible, focus moves directly.
                                    epgPending = programLayout.getVisibility() != View.VISIBLE;
                                    needHandle = true;

                                    if (epgPending) {
                                        switchPanel(false);
                                    }
                                    if (!epgPending) {
                                        focusItem(programListView, epgAdapter.getSelectedPosition());
                                    }
                                }
                            }
                        } else if (v.getParent() == programListView) {
                            if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                                needHandle = true;
                                switchPanel(true);
                                focusItem(channelListView, channelAdapter.getSelectedPosition());
                            } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                                if (dateLayout != null) {
                                    // With listViewType "epg" this first call shows the date
                                    // column whenever the channel column is visible, so the check
                                    // below usually finds it visible and focuses the selected date
                                    // straight away.
                                    switchPanel(false);

                                    epgPending = dateLayout.getVisibility() != View.VISIBLE;
                                    needHandle = true;
                                    if (epgPending) {
                                        switchPanel(false);
                                    }
                                    if (!epgPending) {
                                        focusItem(dateListView, dateAdapter.getSelectedPosition());
                                    }
                                }
                            }
                        } else if (v.getParent() == dateListView) {
                            if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                                needHandle = true;
                                if (programListView != null && programListView.getChildCount() > 0) {
                                    focusItem(programListView, epgAdapter.getSelectedPosition());
                                }
                            } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                                // The date column is the last one, so right is consumed without
                                // moving.
                                needHandle = true;
                            }
                        }
                    }
                }
                return needHandle;
            }

            @Override
            public void onItemClick(View listView, final View v, int position) {
                scheduleFavHintHide(false);
                if (listView != null) {
                    if (listView == typeListView) {
                        // A click replaces any pending debounced type load. Channels reload only
                        // when the clicked type differs from the one selected before the click.
                        uiHandler.removeMessages(NOTIFY_CHANNEL_BY_TYPE);
                        listViewType = (String) (listView.getTag());
                        LiveType type = typeAdapter.getItem(position);
                        if (type != null) {
                            LiveType select = getSelectedType();
                            selectedLiveType = type;
                            if (!selectedLiveType.equals(select)) {
                                notifyLiveChannels(selectedLiveType, false);
                            }
                            if (typeListView.isInTouchMode()) {
                                typeAdapter.setFocusedView(v);
                                typeAdapter.setSelectedPosition(position);
                            }
                        }
                    } else if (listView == channelListView) {
                        if (channelListView.isInTouchMode()) {
                            channelAdapter.setSelectedPosition(position);
                        }
                        listViewType = (String) (listView.getTag());
                        LiveChannel channel = channelAdapter.getItem(position);
                        if (channel != null) {
                            selectedChannel = channel;
                        }

                        // Read back through getSelectedChannel, so in key mode the adapter's
                        // selected position decides which channel plays, not just the clicked row.
                        channel = getSelectedChannel();
                        LiveType type = getSelectedType();
                        if (listener != null && channel != null && type != null) {

                            listener.onChangeLiveChannel(channel, type);
                            lastNotifiedType = type;
                            channelAdapter.setSelectedView(v);
                        }
                    } else if (listView == programListView) {
                        if (programListView.isInTouchMode()) {
                            epgAdapter.setSelectedPosition(position);
                        }
                        listViewType = (String) listView.getTag();
                        Object item = epgAdapter.getItem(position);
                        if (item != null) {
                            channelAdapter.notifyDataSetChanged();
                            final LiveChannel channel = getSelectedChannel();
                            final LiveType type = getSelectedType();
                            final Epg epg = getSelectedEpg();
                            if (listener != null && channel != null && type != null && epg != null) {

                                // A programme whose time state at server time is 1 ignores clicks.
                                if (epg.getTimeState(ServerTime.getTime(context)) == 1) {
                                    return;
                                }

                                boolean canPlayback = listener.onChangeLiveEpg(channel, type, epg, v);
                                if (canPlayback) {
                                    // Focus is parked on tempFocusView while the rows rebind, then
                                    // returned to the selected programme after the next layout.
                                    tempFocusView.setVisibility(View.VISIBLE);
                                    tempFocusView.requestFocus();
                                    epgAdapter.notifyDataSetChanged();
                                    programListView.getViewTreeObserver().addOnGlobalLayoutListener(
                                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                                @SuppressWarnings("deprecation")
                                                public void onGlobalLayout() {
                                                    programListView.getViewTreeObserver()
                                                            .removeGlobalOnLayoutListener(this);
                                                    focusItem(programListView, epgAdapter.getSelectedPosition());
                                                    tempFocusView.setVisibility(View.GONE);
                                                }
                                            });
                                }
                            }
                        }
                    } else if (listView == dateListView) {
                        // A click replaces the pending debounced date load and reloads at once,
                        // but only when the clicked day differs from the previously selected
                        // timestamp.
                        uiHandler.removeMessages(NOTIFY_EPG_BY_DATE);
                        listViewType = (String) (listView.getTag());
                        Object item = dateAdapter.getItem(position);
                        if (item != null) {
                            long previousDate = getSelectedDate();
                            selectedDate = (Long) item;

                            LiveChannel channel = getSelectedChannel();
                            if (channel != null && (selectedDate != previousDate)) {
                                String date = dateFormat.format(new Date(selectedDate));
                                LogUtil.i(logTag, "notifyLiveEpgs-->mDateListView.setOnItemClickListener");
                                loadEpgsByDate(channel, date);
                            }
                        }
                    }
                }
            }

            @Override
            public void onItemFocusChanged(View listView, View v, boolean hasFocus, int position) {
                // Only focus gains are handled; losing focus changes nothing.
                if (hasFocus) {
                    if (v == null) {
                        return;
                    }
                    if (listView != null && listView.getTag() != null) {
                        listViewType = (String) (listView.getTag());
                    }
                    if (listView == typeListView) {
                        typeAdapter.setSelectedPosition(position);
                        LiveType type = getSelectedType();
                        // Compared by reference. A new type marks loading and schedules its
                        // channels 500 ms later, replacing any earlier schedule, so fast scrolling
                        // loads only the type left focused.
                        if (lastNotifiedType != type) {
                            loading = true;
                            uiHandler.removeMessages(NOTIFY_CHANNEL_BY_TYPE);
                            uiHandler.sendEmptyMessageDelayed(NOTIFY_CHANNEL_BY_TYPE, 500);
                        }

                        if (hasFocus) {
                            // Centers the focused row: offset = row top - (visible height - row
                            // height) / 2. With a 600 px visible list and 90 px rows, a row at top
                            // 400 scrolls by 400 - 255 = 145.
                            int itemHeight = v.getHeight();
                            Rect rect = new Rect();
                            typeListView.getGlobalVisibleRect(rect);
                            int rectHeight = rect.bottom - rect.top;
                            int maxHeight = rectHeight - itemHeight;

                            LinearLayoutManager manager = (LinearLayoutManager) typeListView.getLayoutManager();
                            int first = manager.findFirstVisibleItemPosition();
                            View child = typeListView.getChildAt(position - first);
                            int offset = child.getTop() - maxHeight / 2;
                            typeListView.smoothScrollBy(0, offset);
                        }
                    } else if (listView == channelListView) {
                        // Refocusing the selected channel, or any channel in simple mode, loads no
                        // programmes. Otherwise the pending programme load is dropped, and the
                        // load for the new channel runs 500 ms later, so fast scrolling loads
                        // only the channel left focused.
                        if (position == channelAdapter.getSelectedPosition() || simpleMode) {
                            channelAdapter.setSelectedPosition(position);
                        } else {
                            channelAdapter.setSelectedPosition(position);
                            LiveChannel channel = getSelectedChannel();
                            uiHandler.removeCallbacks(delayedLoadTask);
                            delayedLoadTask = new EpgLoadTask(channel, null);
                            uiHandler.postDelayed(delayedLoadTask, 500);
                        }

                        if (hasFocus) {
                            // Same centering arithmetic as in the type column, applied to the
                            // channel list.
                            int itemHeight = v.getHeight();
                            Rect rect = new Rect();
                            channelListView.getGlobalVisibleRect(rect);
                            int rectHeight = rect.bottom - rect.top;
                            int maxHeight = rectHeight - itemHeight;

                            LinearLayoutManager manager = (LinearLayoutManager) channelListView.getLayoutManager();
                            int first = manager.findFirstVisibleItemPosition();
                            View child = channelListView.getChildAt(position - first);
                            int offset = child.getTop() - maxHeight / 2;
                            channelListView.smoothScrollBy(0, offset);
                        }
                    } else if (listView == programListView) {
                        // Focusing a programme fills the date column at once, without a debounce.
                        epgAdapter.setSelectedPosition(position);
                        Epg epg = getSelectedEpg();
                        notifyDates(epg);
                    } else if (listView == dateListView) {
                        dateAdapter.setSelectedPosition(position);
                        LogUtil.i(logTag, "notifyDates-->NOTIFY_EPG_BY_DATE");
                        // Date focus changes are debounced by 500 ms through NOTIFY_EPG_BY_DATE,
                        // which reloads only when the selected day string changed.
                        loading = true;
                        uiHandler.removeMessages(NOTIFY_EPG_BY_DATE);
                        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(NOTIFY_EPG_BY_DATE), 500);
                    }
                }
            }
        };
        // The same listener instance goes to all four adapters, so the list checks above decide
        // which branch runs.
        typeAdapter.setListener(focusListener);
        channelAdapter.setListener(focusListener);
        epgAdapter.setListener(focusListener);
        dateAdapter.setListener(focusListener);
    }

    /**
     * True only for a non-empty name equal to the custom or favourite type's name; these types get
     * the operate button.
     */
    private boolean isManagedType(String typename) {
        return !TextUtils.isEmpty(typename)
                && (typename.equals(customType.name) || typename.equals(favType.name));
    }

    /**
     * Deferred load posted to uiHandler. When it runs, it hands the work to HttpExecutor.execute:
     * a programme fills the dates, otherwise a channel loads its programmes, and with neither it
     * just clears loading.
     */
    private class EpgLoadTask implements Runnable {
        private LiveChannel channel;
        private Epg epg;

        public EpgLoadTask(LiveChannel channel, Epg epg) {
            this.channel = channel;
            this.epg = epg;
        }

        @Override
        public void run() {
            HttpExecutor.execute(new Runnable() {
                public void run() {
                    if (epg != null) {
                        notifyDates(epg);
                    } else if (channel != null) {
                        notifyLiveEpgs(channel);
                    } else {
                        loading = false;
                    }
                }
            });
        }
    }

    /**
     * Focuses the row at position and returns it. It returns null when the list has no children or
     * that position has no laid-out view, for example because it is scrolled off screen.
     */
    private View focusItem(RecyclerView listView, int position) {
        if (listView != null && listView.getChildCount() > 0) {
            View view = ((LinearLayoutManager) listView.getLayoutManager()).findViewByPosition(position);
            if (view != null) {
                view.requestFocus();
                return view;
            }
        }
        return null;
    }

    /**
     * Snaps all panels and the right arrow back to zero shift with a zero-length animation and
     * resets pendingTranslate; it skips this when the panels are already at rest.
     */
    private void resetPanelTranslation() {
        if (pendingTranslate != 0) {
            final ObjectAnimator typeLayoutAnimator = ObjectAnimator.ofFloat(typeLayout, "TranslationX", 0);
            final ObjectAnimator channelLayoutAnimator = ObjectAnimator.ofFloat(channelLayout, "TranslationX", 0);
            final ObjectAnimator programLayoutAnimator = ObjectAnimator.ofFloat(programLayout, "TranslationX", 0);
            final ObjectAnimator dateLayoutAnimator = ObjectAnimator.ofFloat(dateLayout, "TranslationX", 0);
            final ObjectAnimator rightArrowAnimator =
                    ObjectAnimator.ofFloat(rightArrow, "TranslationX", 0);
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(typeLayoutAnimator).with(channelLayoutAnimator).with(programLayoutAnimator)
                    .with(dateLayoutAnimator).with(rightArrowAnimator);
            animSet.setDuration(0).start();

            pendingTranslate = 0;
        }
    }

    /**
     * Slides the four panels over 250 ms to an absolute shift of pixelsTo scaled units, right when
     * toRight is true and left otherwise. The right arrow goes to arrowPixelsTo. The shift is
     * recorded in pendingTranslate for resetPanelTranslation.
     */
    private void animatePanels(boolean toRight, int pixelsTo, int arrowPixelsTo) {
        final int shift = ScreenParameter.getFitWidth(context, pixelsTo);
        final int arrowShift = ScreenParameter.getFitWidth(context, arrowPixelsTo);

        pendingTranslate = toRight ? shift : -shift;

        final ObjectAnimator typeLayoutAnimator = ObjectAnimator
                .ofFloat(typeLayout, "TranslationX", pendingTranslate);
        final ObjectAnimator channelLayoutAnimator = ObjectAnimator.ofFloat(channelLayout, "TranslationX",
                pendingTranslate);
        final ObjectAnimator programLayoutAnimator = ObjectAnimator.ofFloat(programLayout, "TranslationX",
                pendingTranslate);
        final ObjectAnimator dateLayoutAnimator = ObjectAnimator.ofFloat(dateLayout, "TranslationX",
                pendingTranslate);
        final ObjectAnimator rightArrowAnimator =
                ObjectAnimator.ofFloat(rightArrow, "TranslationX", arrowShift);

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(typeLayoutAnimator).with(channelLayoutAnimator).with(programLayoutAnimator).with(dateLayoutAnimator)
                .with(rightArrowAnimator);
        animSet.setDuration(250).start();
    }
    /**
     * Rebinds the programme rows and, after the next layout, refocuses the selected programme and
     * hides tempFocusView. It does nothing when no programme is selected (position below 0).
     */
    public void refreshEpgFocus() {
        if (programListView != null && epgAdapter.getSelectedPosition() >= 0) {
            epgAdapter.notifyDataSetChanged();
            programListView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        public void onGlobalLayout() {
                            programListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            focusItem(programListView, epgAdapter.getSelectedPosition());
                            tempFocusView.setVisibility(View.GONE);
                        }
                    });
        }
    }
}
