/*
 * Shows the channel list as a cyclic wheel of five visible rows and switches channels as the
 * selection moves. onShow reads the channel list and the current channel from the EpgCallback,
 * rebuilds the wheel adapter only when that list has changed, selects the current channel and,
 * after the next layout pass, forwards the callback's key code to the wheel once. Each selection
 * change posts a channel switch through channelHandler with a 400 delay, so only the last change
 * in a quick run reaches onChangeLiveChannel. Each change also recolors the rows so the selected
 * one is white and the others grey. Left returns to the main controller, up and down go on to the
 * base dispatch, and any other key press hides the list.
 */
package com.brivelia.live.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.brivelia.live.LiveControllerManager;
import com.brivelia.live.adapter.EpgWheelAdapter;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.live.widget.wheel.OnWheelChangedListener;
import com.brivelia.live.widget.wheel.OnWheelScrollListener;
import com.brivelia.live.widget.wheel.WheelView;
import com.brivelia.player.menu.BaseController;
import com.xw.app.main.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 节目单
 *
 */
public class EpgController extends BaseController {

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    private EpgCallback callback;
    private Context context;
    private WheelView wheelView;
    /**
     * Cached list behind the current adapter. onShow compares the callback's list against it to
     * avoid rebuilding, and both color methods index into it by wheel position, so its order must
     * match the adapter's array.
     */
    private ArrayList<LiveChannel> liveChannels;
    private LiveControllerManager controllerManager;

    public EpgController(Context context, LiveControllerManager controllerManager) {
        super(context);
        this.context = context;
        this.controllerManager = controllerManager;
    }

    /**
     * Without a callback, onShow changes nothing and selection changes switch no channel, because
     * every use of the callback here is behind a null check.
     */
    public void setCallback(EpgCallback callback) {
        this.callback = callback;
    }

    @Override
    public void release() {
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ly_wheel_epg, null);
        wheelView = (WheelView) view.findViewById(R.id.wheelEpg);

        wheelView.setCyclic(true);
        wheelView.setBackgroundResource(R.drawable.bg_wheel_epg);
        wheelView.setVisibleItems(5);
        wheelView.setFocusable(true);

        wheelView.addChangingListener(new OnWheelChangedListener() {

            // Looks up the new index in the callback's current list, not in the cached one. An
            // index past its end, or a null entry, schedules no switch, but the row colors are
            // still updated.
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (callback != null && callback.getLiveChannels() != null) {
                    ArrayList<LiveChannel> liveChannels = callback.getLiveChannels();
                    LiveChannel liveChannel = null;
                    if (newValue < liveChannels.size()) {
                        liveChannel = liveChannels.get(newValue);
                        if (liveChannel != null) {
                            // Removing the pending switch before posting restarts the 400 delay.
                            // Scrolling from channel 3 through 4 to 5 within that time sends only
                            // channel 5 to onChangeLiveChannel.
                            channelHandler.removeMessages(0);
                            Message message = channelHandler.obtainMessage(0, liveChannel);
                            channelHandler.sendMessageDelayed(message, 400);
                        }
                    }
                }
                updateItemColorsOnChange(wheel, oldValue, newValue);
            }
        });
        wheelView.addScrollingListener(new OnWheelScrollListener() {

            public void onScrollingStarted(WheelView wheel) {
            }

            // Once scrolling settles, a full pass recolors every visible row by channel name,
            // including rows the per-change pass left alone.
            public void onScrollingFinished(WheelView wheel) {
                updateItemColors(wheel);
            }
        });

        return view;
    }



    @Override
    public void onShow() {
        // Nothing is updated unless there is a current channel and a non-empty list; otherwise the
        // wheel keeps what it showed before.
        if (callback != null && callback.getLiveChannel() != null && callback.getLiveChannels() != null && callback.getLiveChannels().size() > 0) {
            LiveChannel liveChannel = callback.getLiveChannel();
            ArrayList<LiveChannel> tempChannels = callback.getLiveChannels();
            // ArrayList.equals compares element by element, so a different list object holding the
            // same channels in the same order keeps the existing adapter and its row views.
            if (!tempChannels.equals(liveChannels)) {
                liveChannels = tempChannels;
                LiveChannel[] channelArray = liveChannels.toArray(new LiveChannel[liveChannels.size()]);
                EpgWheelAdapter adapter = new EpgWheelAdapter(context, channelArray);
                adapter.setControllerManager(controllerManager);
                wheelView.setViewAdapter(adapter);
            }

            // If the current channel is not in the list, the wheel lands on index 0.
            int index = findChannelIndex(liveChannel);
            wheelView.setCurrentItem(index);

            // The key is forwarded only after the next layout, once the wheel has laid out its
            // rows. The listener removes itself first, so the key is forwarded at most once per
            // onShow.
            wheelView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    wheelView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // -1 means there is no key to forward. Any other code is sent to the wheel as
                    // a fresh down event with repeat count 0.
                    if (callback.getKeyCode() != -1) {
                        long now = SystemClock.uptimeMillis();
                        KeyEvent keyEvent = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, callback.getKeyCode(), 0);
                        wheelView.dispatchKeyEvent(keyEvent);
                    }
                }
            });
        }
    }

    @Override
    public void onHide() {
    }

    /**
     * A row turns white when its first TextView's text equals the current channel's name, and grey
     * otherwise. Each row must be a ViewGroup whose first child is a ViewGroup holding the name
     * TextView and then a second TextView; any other layout throws a ClassCastException.
     */
    private void updateItemColors(WheelView wheel) {
        if (liveChannels == null) {
            return;
        }

        int size = liveChannels.size();
        if (size == 0) {
            return;
        }

        ViewGroup parent = (ViewGroup) wheel.getItemParent();
        int currentItem = wheel.getCurrentItem();
        // getCurrentItem is used as an index into the cached list, so that list must be the one
        // the adapter was built from.
        LiveChannel liveChannel = liveChannels.get(currentItem);
        String channelName = liveChannel.name;
        if (parent != null) {
            if (parent.getChildCount() > 0) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    ViewGroup row = (ViewGroup) parent.getChildAt(i);
                    ViewGroup child = (ViewGroup) row.getChildAt(0);
                    TextView epgName = (TextView) child.getChildAt(0);
                    TextView channelNameText = (TextView) child.getChildAt(1);

                    if (channelName.equals(epgName.getText().toString())) {
                        epgName.setTextColor(-0x1);
                        channelNameText.setTextColor(-0x1);
                    } else {
                        epgName.setTextColor(0xFF999999);
                        channelNameText.setTextColor(0xFF999999);
                    }
                }
            }
        }
    }

    /**
     * 切换时更新新旧条目的文字颜色，不改变布局
     */
    private void updateItemColorsOnChange(WheelView wheel, int oldValue, int newValue) {
        if (liveChannels == null) {
            return;
        }

        int size = liveChannels.size();
        if (size == 0) {
            return;
        }

        // An old or new index outside the list leaves that side null, so no row matches it.
        LiveChannel previousChannel = null;
        if (oldValue >= 0 && oldValue < size) {
            previousChannel = liveChannels.get(oldValue);
        }

        LiveChannel currentChannel = null;
        if (newValue >= 0 && newValue < size) {
            currentChannel = liveChannels.get(newValue);
        }

        ViewGroup parent = (ViewGroup) wheel.getItemParent();
        if (parent != null) {
            if (parent.getChildCount() > 0) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    ViewGroup row = (ViewGroup) parent.getChildAt(i);
                    ViewGroup child = (ViewGroup) row.getChildAt(0);
                    TextView epgName = (TextView) child.getChildAt(0);
                    TextView channelNameText = (TextView) child.getChildAt(1);

                    // Rows are matched through the LiveChannel tag on their name TextView. Rows
                    // without such a tag, or tagged with another channel, keep their current
                    // color.
                    Object tag = epgName.getTag();
                    if (tag != null && tag instanceof LiveChannel) {
                        LiveChannel channel = (LiveChannel) tag;
                        if (channel != null) {
                            if (channel.equals(previousChannel)) {
                                epgName.setTextColor(0xFF999999);
                                channelNameText.setTextColor(0xFF999999);
                            } else if (channel.equals(currentChannel)) {
                                epgName.setTextColor(-0x1);
                                channelNameText.setTextColor(-0x1);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search that returns the first index whose channel equals the given one. It returns 0
     * when none matches or the callback has no list. The given channel must not be null, since
     * equals is called on it.
     */
    private int findChannelIndex(LiveChannel liveChannel) {
        int index = 0;
        if (callback != null && callback.getLiveChannels() != null) {
            ArrayList<LiveChannel> liveChannels = callback.getLiveChannels();
            for (int i = 0; i < liveChannels.size(); i++) {
                LiveChannel channel = liveChannels.get(i);
                if (liveChannel.equals(channel)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only down events are handled here. Up events, and up or down presses, go on to the base
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // Left hides this controller and opens the main one. With no callback it only hides,
            // and the event still goes on to the base dispatch.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                getControllerManager().hide();
                if (callback != null) {
                    callback.showMainController();
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            } else {
                // Any other key, OK and back included, closes the list and is consumed.
                getControllerManager().hide();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Bound to the looper of the thread that constructs the controller. Message what 0 carries the
     * chosen LiveChannel in obj.
     */
    Handler channelHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                LiveChannel liveChannel = (LiveChannel) msg.obj;
                if (callback != null) {
                    callback.onChangeLiveChannel(liveChannel);
                }
            }
        }
    };

    /**
     * Supplies the list and the current channel read in onShow, and the key code to forward (-1
     * for none). It receives the debounced channel switches and the request to return to the main
     * controller.
     */
    public interface EpgCallback {
        ArrayList<LiveChannel> getLiveChannels();

        LiveChannel getLiveChannel();

        int getKeyCode();

        void onChangeLiveChannel(LiveChannel liveChannel);

        void showMainController();
    }
}
