/*
 * Runs the time-shift bar: a seek bar whose progress counts from the start of the shift window up
 * to live, with a thumb showing the clock time at that point, and pause, resume and seek actions
 * that are passed to a TimeShiftCallback. The callback reports position as an offset behind live,
 * so each conversion to progress is duration minus offset. One Handler runs the timed work:
 * message 0 hides the controller after an idle period, UPDATE_PAUSE_TIME updates the paused-for
 * text each second, SHIFT_PLAY plays a dragged position after a second without further seeking,
 * and EXECUTE_PAUSE repeats the pause. onShow chooses the seek layout or the no-source layout and
 * starts the hide timer, and onHide cancels every pending message.
 */
package com.brivelia.live.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.dev.common.util.Utils;
import com.brivelia.dev.common.widget.Toast;
import com.brivelia.live.LiveControllerManager;
import com.brivelia.live.util.ObjectCacheUtil;
import com.brivelia.player.view.SeekView;
import com.brivelia.player.view.TimeThumbDrawable;
import com.brivelia.player.menu.BaseController;
import com.brivelia.player.menu.ControllerManager;
import com.xw.app.main.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 控制栏主界面，简单的播放和暂停控制
 *
 */
public class TimeShiftController extends BaseController {

    private static final String TAG = "d";

    /**
     * Formats the thumb's time of day from a server-clock instant.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);

    /**
     * 是否正忽略滚动
     */
    private boolean ignoreProgress = false;

    /**
     * Used by the auto-hide message to check that this controller is still the one on screen
     * before hiding it.
     */
    private ControllerManager playerController;
    private Context context;

    private SeekView seekView;
    private ImageView playStatusIcon;
    private TextView programNameText;
    private TextView pauseTimeText;
    private TextView okTipText;
    private TextView menuTipText;
    private View seekLayout;
    private View noSourceLayout;
    private View tsTipLayout;

    /**
     * Thumb that draws text. Progress changes rewrite it with either the live string or a clock
     * time.
     */
    private TimeThumbDrawable timeDrawable = null;
    /**
     * Provides the shift duration, offset and program text, and receives play and pause. Methods
     * that check it do nothing while it is unset.
     */
    private TimeShiftCallback controller;


    /**
     * 上次暂停的时间
     */
    private long pauseStartTime = 0;
    /**
     * 快进或者快退的位置
     */
    private int draggingPosition = -1;

    private GestureDetector gestureDetector = null;

    /**
     * 是否由按键暂停的播放
     */
    private boolean pausedByKey;

    public TimeShiftController(Context context, ControllerManager playerController) {
        super(context);
        this.context = context;
        this.playerController = playerController;
    }

    public void setController(TimeShiftCallback controller) {
        this.controller = controller;
    }

    /**
     * Each key press moves the bar by 20000 progress units, the same units as the shift offsets.
     * The thumb is the text-drawing TimeThumbDrawable over the nonius image.
     */
    private void initSeekBar() {
        seekView.setKeyProgressIncrement(20000);
        seekView.setOnSeekChangedListener(seekListener);
        timeDrawable = new TimeThumbDrawable(getContext());
        seekView.setProgressMinHeight(ScreenParameter.getFitSize(context, 6));
        seekView.setProgressGravity(2);
        timeDrawable.setBackground(Utils.getLocalDrawable(getContext(), R.drawable.ic_liv_nonius));
        timeDrawable.setTextSize(22f);
        seekView.setThumb(timeDrawable);
        Drawable seekViewBackground = context.getResources().getDrawable(R.drawable.bg_liv_progress3);
        Drawable seekViewPrimary = context.getResources().getDrawable(R.drawable.bg_liv_progress);
        Drawable seekViewSecondary = context.getResources().getDrawable(R.drawable.bg_liv_progress2);

        seekView.setProgressDrawable(seekViewBackground, seekViewPrimary, seekViewSecondary);
    }

    /**
     * Rewrites the bar, the live-or-time thumb text, the program name and the status icon. The
     * icon is hidden while shift playback runs and shows the stop image while paused.
     */
    public void refreshView() {
        if (controller != null) {

            refreshProgressNow();

            programNameText.setText(controller.getShiftEpg());
            if (controller.isShiftPlaying()) {//正在时移播放，隐藏状态图标
                playStatusIcon.setVisibility(View.GONE);
            } else {//暂停中，显示暂停图标
                playStatusIcon.setVisibility(View.VISIBLE);
                playStatusIcon.setImageDrawable(Utils.getLocalDrawable(context, R.drawable.ic_liv_stop));
            }
        }
    }

    /**
     * 更新进度条
     *
     */
    private void updateProgress(boolean fromLiveStart) {
        // While ignoreProgress is set, the bar keeps its last position, so the play position does
        // not overwrite a seek that ended where it began.
        if (controller == null || ignoreProgress) {
            return;
        }

        // Progress is duration minus the offset, clamped to 0..duration. With duration 3600000 and
        // offset 600000 the bar sits at 3000000; an offset above the duration clamps to 0, and a
        // negative offset clamps to the duration.
        int shiftDuration = controller.getShiftDuration();//时移总时长
        int position = shiftDuration - controller.getShiftPosition();//从直播开始计数
        if (position >= shiftDuration) {
            position = shiftDuration;
        } else if (position < 0) {
            position = 0;
        }

        // Only a full refresh rewrites the thumb text. At full progress it shows the live string;
        // otherwise it shows the server time minus the offset.
        if (fromLiveStart) {
            if (position == shiftDuration) {//已达直播
                timeDrawable.setText(context.getString(R.string.now_is_live));
            } else {
                long playTime = ServerTime.getTime(context) - controller.getShiftPosition();
                timeDrawable.setText(TIME_FORMAT.format(new Date(playTime)));
            }
        }

        if (seekView != null) {
            seekView.setMax(shiftDuration);
            seekView.setProgress(position);
            seekView.setKeyProgressIncrement(20000);
        }
    }

    /**
     * 立即刷新时间轴
     */
    private void refreshProgressNow() {
        updateProgress(true);
    }

    private SeekView.OnSeekChangedListener seekListener = new SeekView.OnSeekChangedListener() {

        // A new seek gesture cancels any delayed SHIFT_PLAY left from an earlier drag and shows a
        // left or right arrow. When the callback is a LiveControllerManager,
        // setIsCancelTimer(true) is also called on it.
        @Override
        public void onShowSeekBarView(boolean increase) {
            LogUtil.i(TAG, "increase=" + increase);
            handler.removeMessages(SHIFT_PLAY);
            showSeekDirection(increase);
            if (controller instanceof LiveControllerManager) {
                ((LiveControllerManager) controller).setIsCancelTimer(true);
            }
        }

        @Override
        public void onProgressChanged(SeekView seekView, int progress, boolean fromuser) {
            LogUtil.i(TAG, "progress=" + progress + ",fromuser=" + fromuser);
            if (controller != null) {
                if (progress == controller.getShiftDuration()) {//已达直播
                    timeDrawable.setText(context.getString(R.string.now_is_live));
                } else {
                    int shiftPosition = controller.getShiftDuration() - progress;
                    long playTime = ServerTime.getTime(context) - shiftPosition;
                    timeDrawable.setText(TIME_FORMAT.format(new Date(playTime)));
                }
            }
        }

        @Override
        public void onSeekChanged(SeekView seekView, int progress, int startProgress, boolean increase) {
            LogUtil.i(TAG, "progress=" + progress + ",startProgress=" + startProgress + ",increase=" + increase);
            TimeShiftCallback currentControl = controller;
            LogUtil.i(TAG, "mControl = " + currentControl);
            // A seek that ends where it started freezes the progress refresh until a seek actually
            // moves the bar, the bar shows again or the play resumes.
            if (progress == startProgress) {
                ignoreProgress = true;
            } else {
                if (controller != null) {
                    // The drag target is stored as an offset behind live and posted as arg1 of
                    // SHIFT_PLAY. Earlier posts are removed first, so a run of seeks plays only
                    // the last target, one second after it; OK within that second plays it at
                    // once.
                    draggingPosition = controller.getShiftDuration() - progress;
                    handler.removeMessages(SHIFT_PLAY);
                    LogUtil.i(TAG, "onSeekChanged-->mDraggingPosition = " + draggingPosition);
                    handler.sendMessageDelayed(handler.obtainMessage(SHIFT_PLAY, draggingPosition, 0), 1000);
                }
                ignoreProgress = false;
            }
        }
    };

    /**
     * 开始播放
     *
     * @param shiftPosition 时移播放的时间点
     */
    public void playShiftAt(int shiftPosition) {
        // Stops the paused-for ticker and hides the pause text and icon before passing the offset
        // to the callback. Offset 0 is the point the bar shows as live.
        LogUtil.i(TAG, "onShiftPlay-->shiftPosition = " + shiftPosition);
        if (controller != null) {
            handler.removeMessages(UPDATE_PAUSE_TIME);
            pauseTimeText.setVisibility(View.GONE);
            playStatusIcon.setVisibility(View.GONE);
            controller.startShiftPlay(shiftPosition);
        }
    }

    /**
     * Playback resumes further behind live by the time spent paused, since live kept moving.
     * Paused at offset 600000 for 30000, it restarts at 630000. If the sum exceeds the duration of
     * 3600000, as 600000 plus 3100000 does, a toast is shown and playback starts at offset 0.
     */
    public void resumePlay() {
        if (controller != null) {
            handler.removeMessages(EXECUTE_PAUSE);
            handler.removeMessages(UPDATE_PAUSE_TIME);
            pauseTimeText.setVisibility(View.GONE);
            long now = ServerTime.getTime(context);
            playStatusIcon.setVisibility(View.GONE);
            // pauseStartTime of 0 means no pause was recorded, so the offset is kept unchanged.
            long sleepTime = pauseStartTime != 0 ? now - pauseStartTime : 0;

            if ((sleepTime + controller.getShiftPosition() > controller.getShiftDuration())) {
                Toast.makeText(context, context.getString(R.string.ts_pause_to_long)).show();
                controller.startShiftPlay(0);
            } else {
                controller.startShiftPlay((int) (sleepTime + controller.getShiftPosition()));
            }
            //更新进度条
            ignoreProgress = false;
            // Passing false moves the bar but leaves the thumb text until the next progress change
            // or full refresh.
            updateProgress(false);
            programNameText.setText(controller.getShiftEpg());

            // Cleared so that a later resume with no pause in between adds no time.
            pauseStartTime = 0;
        }
    }

    /**
     * The ticker is started before pauseStartTime is set. When pausePlay runs on the handler's
     * thread, the first tick is a queued message that runs after pausePlay returns, so it reads
     * the new start time.
     */
    public void pausePlay() {
        LogUtil.i(TAG, "executePause-->");
        if (controller != null) {
            pauseTimeText.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(UPDATE_PAUSE_TIME);

            playStatusIcon.setVisibility(View.VISIBLE);
            playStatusIcon.setImageDrawable(Utils.getLocalDrawable(context, R.drawable.ic_liv_stop));

            controller.pauseShiftPlay();
            pauseStartTime = ServerTime.getTime(context);
        }
    }

    public void showSeekDirection(boolean increase) {
        // Increase means moving toward live, since progress grows toward the duration; it shows
        // the right arrow, and the other direction shows the left arrow.
        if (increase) {
            playStatusIcon.setImageDrawable(Utils.getLocalDrawable(context, R.drawable.ic_liv_right));
        } else {
            playStatusIcon.setImageDrawable(Utils.getLocalDrawable(context, R.drawable.ic_liv_left));
        }
        playStatusIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 更新暂停时间
     */
    private static final int UPDATE_PAUSE_TIME = 0x02;
    /**
     * 时移播放
     */
    private static final int SHIFT_PLAY = 0x03;
    /**
     * 暂停
     */
    private static final int EXECUTE_PAUSE = 0x04;

    /**
     * Bound to the looper of the thread that constructs the controller.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Auto-hide. It hides only while this controller is showing and is the manager's
                // current controller registered as timeShiftController, so a timer left over after
                // a switch to another controller hides nothing.
                case 0:
                    removeMessages(0);
                    if (playerController != null
                            && isShowing()
                            && playerController.getCurrentController() == playerController.getController("timeShiftController")) {
                        LogUtil.i(TAG, "mControllerManager.hide()-->");
                        playerController.hide();
                    }
                    break;
                // Full refresh of the bar and the thumb text on request.
                case 1:
                    refreshProgressNow();
                    break;
                case UPDATE_PAUSE_TIME://更新暂停时间
                    // The paused-for time is server time minus pauseStartTime. The message reposts
                    // itself each second until playShiftAt, resumePlay or onHide removes it.
                    int pausedTime = (int) (ServerTime.getTime(TimeShiftController.this.context) - pauseStartTime);
                    pauseTimeText.setText(String.format(context.getString(R.string.ts_has_pause), ObjectCacheUtil.formatDuration(pausedTime)));
                    sendEmptyMessageDelayed(UPDATE_PAUSE_TIME, 1000);
                    break;
                case SHIFT_PLAY://时移播放
                    LogUtil.i(TAG, "DISMISS-->");
                    // Playing a drag cancels a pending pause repeat and queues another auto-hide
                    // 10000 later. Whichever hide message runs first removes the others.
                    removeMessages(EXECUTE_PAUSE);
                    sendEmptyMessageDelayed(0, 10000);

                    int shiftPosition = msg.arg1;
                    LogUtil.i(TAG, "SHIFT_PLAY-->");
                    playShiftAt(shiftPosition);
                    break;
                case EXECUTE_PAUSE:
                    //每200毫秒检查一次，直到时移播放被暂停
                    sendEmptyMessageDelayed(EXECUTE_PAUSE, 200);
                    // If the callback still reports playing, the pause is sent again and the
                    // repeat is cancelled.
                    if (controller.isShiftPlaying()) {
                        controller.pauseShiftPlay();
                        removeMessages(EXECUTE_PAUSE);
                    }
                    break;
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtil.i(TAG, "keyEvent-->dispatchKeyEvent-->");
        // Auto-repeats are excluded, so holding OK toggles pause only once.
        boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        int keyCode = event.getKeyCode();
        LogUtil.i(TAG, "keyEvent-->keyCode-->" + keyCode);
        // While the seek layout is visible, every key press, repeats included, pushes the
        // auto-hide back to 10000 from now.
        if (controller != null && seekLayout.getVisibility() == View.VISIBLE) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                LogUtil.i(TAG, "keyEvent-->DISMISS-->");
                handler.removeMessages(0);
                LogUtil.i(TAG, "keyEvent-->DISMISS-->" + handler.hasMessages(0));
                handler.sendEmptyMessageDelayed(0, 10000);
            }
            LogUtil.i(TAG, "keyEvent-->uniqueDown = " + uniqueDown);
            if (uniqueDown) {
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    LogUtil.i(TAG, "mDraggingPosition = " + draggingPosition + ",mControl.getShiftPosition() = " + controller.getShiftPosition());
                    // A drag target more than 3000 away from the playing offset is played at once,
                    // and its delayed SHIFT_PLAY is cancelled. Within 3000 it counts as no move,
                    // and OK toggles pause instead: with playback at 600000, a target of 900000
                    // seeks, while 602000 toggles.
                    if (draggingPosition != -1 && Math.abs(draggingPosition - controller.getShiftPosition()) > 3000) {
                        LogUtil.i(TAG, "keyEvent-->拖动");
                        handler.removeMessages(SHIFT_PLAY);
                        playShiftAt(draggingPosition);
                        LogUtil.i(TAG, "mDraggingPosition = " + draggingPosition);
                        draggingPosition = -1;
                        pausedByKey = false;
                    } else {
                        boolean shiftPlaying = controller.isShiftPlaying();
                        LogUtil.i(TAG, "keyEvent--shiftPlaying-->shiftPlaying = " + shiftPlaying);
                        // Pausing cancels the auto-hide so the bar stays up while paused, and
                        // queues the EXECUTE_PAUSE repeat before pausePlay runs.
                        if (shiftPlaying) {//正在播放，点击执行暂停
                            pausedByKey = true;
                            handler.removeMessages(0);
                            LogUtil.i(TAG, "executePause-->");
                            handler.sendEmptyMessageDelayed(EXECUTE_PAUSE, 200);
                            pausePlay();
                        } else {
                            pausedByKey = false;
                            LogUtil.i(TAG, "executePlay-->");
                            resumePlay();
                        }
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!controller.isShiftPlaying()) {
                        resumePlay();
                    }
                    getControllerManager().hide();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (!controller.isShiftPlaying()) {
                        resumePlay();
                    }
                    getControllerManager().hide();
                    controller.showMenuController();
                    return true;
                }
            }
        } else if (controller != null && uniqueDown && keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.i(TAG, "DISMISS-->");
            handler.removeMessages(0);
            boolean hasMessages = handler.hasMessages(0);
            LogUtil.i(TAG, "DISMISS--> hasMessages = " + hasMessages);
            handler.sendEmptyMessage(0);
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches push the auto-hide back only while shift playback is running.
        if (seekLayout.getVisibility() == View.VISIBLE && controller.isShiftPlaying()) {
            handler.removeMessages(0);
            LogUtil.i(TAG, "DISMISS-->");
            handler.sendEmptyMessageDelayed(0, 10000);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_time_shift, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click pauses only when the source supports time shift, and then also cancels
                // the auto-hide. While paused, a click resumes playback and hides the controller.
                if (controller.isShiftPlaying()) {//点击暂停播放
                    if (controller.supportTs()) {
                        LogUtil.i(TAG, "executePause-->");
                        pausePlay();
                        handler.removeMessages(0);
                    }
                } else {//暂停中，点击恢复播放，隐藏控制器
                    resumePlay();
                    if (getControllerManager() != null) {
                        LogUtil.i(TAG, "DISMISS-->");
                        getControllerManager().hide();
                    }

                }
            }
        });
        seekView = (SeekView) view.findViewById(R.id.seekView_time);
        playStatusIcon = (ImageView) view.findViewById(R.id.img_play_status);
        programNameText = (TextView) view.findViewById(R.id.txt_program_name);
        programNameText.setSelected(true);
        pauseTimeText = (TextView) view.findViewById(R.id.txt_pause_time);
        okTipText = (TextView) view.findViewById(R.id.txt_ok_tip);
        menuTipText = (TextView) view.findViewById(R.id.txt_menu_tip);
        seekLayout = view.findViewById(R.id.rlayout_seek);
        noSourceLayout = view.findViewById(R.id.rlayout_no_source);

        tsTipLayout = view.findViewById(R.id.video_ts_tip_new);

        SpannableString okTip = new SpannableString(context.getResources()
                .getString(R.string.press_okKey_play_or_pause));
        // Characters at indices 1 through 3 of each tip are drawn in the color_e99401 resource
        // color.
        okTip.setSpan(new ForegroundColorSpan(context.getResources()
                        .getColor(R.color.color_e99401)), 1,
                4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        okTipText.setText(okTip);

        SpannableString menuTip = new SpannableString(context.getResources()
                .getString(R.string.press_menuKey_change_source));
        menuTip.setSpan(new ForegroundColorSpan(context.getResources()
                        .getColor(R.color.color_e99401)), 1,
                4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        menuTipText.setText(menuTip);

        initSeekBar();

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float x = e1.getX() - e2.getX();
                int width = contentView.getWidth();

                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                KeyEvent keyEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0);
                dispatchKeyEvent(keyEvent);
                return super.onSingleTapConfirmed(e);
            }
        });

        return view;
    }

    @Override
    public void onShow() {
        if (controller != null) {
            // Without time-shift support, only the no-source layout shows, and it hides after 2000
            // instead of 10000.
            if (controller.supportTs()) {
                seekLayout.setVisibility(View.VISIBLE);
                noSourceLayout.setVisibility(View.GONE);
                LogUtil.i(TAG, "DISMISS-->");
                handler.sendEmptyMessageDelayed(0, 10000);
                // Clears a drag left from the last showing so OK does not jump to a stale
                // position, and lets the bar follow the play again.
                draggingPosition = -1;
                ignoreProgress = false;
                refreshView();
                seekView.requestFocus();
            } else {
                pauseTimeText.setVisibility(View.GONE);
                playStatusIcon.setVisibility(View.GONE);
                noSourceLayout.setVisibility(View.VISIBLE);
                seekLayout.setVisibility(View.GONE);
                LogUtil.i(TAG, "DISMISS-->");
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        }
    }

    @Override
    public void onHide() {
        // Removing every message also drops a pending SHIFT_PLAY, so a drag that has not yet been
        // played is not played after the controller hides. It also stops the paused-for ticker.
        handler.removeCallbacksAndMessages(null);
        hideTsTip();
    }

    /**
     * 显示TS模式的提示
     */
    public void showTsTip() {
        // Both tip methods do nothing before createView has run, since the tip view is found only
        // there.
        if (tsTipLayout != null) {
            tsTipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏TS模式的提示
     */
    public void hideTsTip() {
        if (tsTipLayout != null) {
            tsTipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void release() {
    }

    /**
     * Positions are offsets behind live: 0 is live and getShiftDuration is the furthest point back
     * the bar can reach, because the bar maps progress as duration minus offset.
     */
    public interface TimeShiftCallback {

        boolean isShiftPlaying();

        /**
         * 开始播放进行播放
         *
         * @param shiftPosition 时移播放的时间点
         */
        void startShiftPlay(int shiftPosition);

        /**
         * 暂停播放
         */
        void pauseShiftPlay();

        /**
         * 获取频道播放时移总时长
         */
        int getShiftDuration();

        /**
         * 获取当前播放的进度
         */
        int getShiftPosition();

        /**
         * 获取当前播放的节目单信息
         */
        CharSequence getShiftEpg();

        /**
         * 显示节目源选择控制器
         */
        void showMenuController();

        /**
         * 是否支持时移
         */
        boolean supportTs();
    }
}
