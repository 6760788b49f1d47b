/*
 * Drives a playback overlay that shows a seek bar, title, rate, source, platform icon and
 * duration, all read from a PlayerSettings instance. A Handler refreshes the bar once a second
 * through message 17, and message 18 refills the text fields. onShow starts the fill, and onHide
 * clears every pending message. Seek bar changes are debounced: each change stores the target and
 * restarts a 500 ms delayed runnable that seeks and resumes play. Touches and keys end in the seek
 * bar or in handleKeyEvent, which toggles pause and play, skips 15 seconds or moves the bar.
 */
package com.brivelia.player.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brivelia.autofitviews.ImageView;
import com.brivelia.autofitviews.TextView;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.dev.common.util.Utils;
import com.brivelia.player.playback.PlayerSettings;
import com.brivelia.player.timeutil.TimeFormat;
import com.brivelia.autofitviews.MarqueeTextView;
import com.brivelia.player.view.PlayerDisplayHelper;
import com.brivelia.player.view.SeekView;
import com.brivelia.player.view.TimeThumbDrawable;
import com.xw.app.main.R;

public class SeekController extends BaseController {
    private static final String TAG = SeekController.class.getSimpleName();

    private PlayerSettings player;
    private TextView speedView;
    private TextView nameView;
    private TextView qualityView;
    private TextView durationView;
    private ImageView platformIcon;
    private SeekView seekView;
    private MarqueeTextView sourceView;
    private ImageView controlIcon;
    private View pauseView;
    /**
     * When true, updateProgress leaves the bar's values alone; seekRunnable sets it back to false
     * after each debounced seek.
     */
    private boolean seeking = false;
    private FrameLayout extendLayout;

    public SeekController(Context context, PlayerSettings player) {
        super(context);
        this.player = player;
    }


    /**
     * Copies position, duration and buffer percentage into the bar unless seeking is set, then
     * schedules itself again as message 17 one second later, so the loop keeps ticking until its
     * messages are removed. The long values are narrowed to int for the bar.
     */
    private void updateProgress() {
        LogUtil.i(TAG, "setProgress-->");
        if (player != null && !seeking) {
            long position = player.getPosition();
            long duration = player.getDuration();
            int percent = player.getBufferPercentage();
            if (seekView != null) {
                seekView.setMax((int) duration);
                seekView.setProgress((int) position);
                seekView.setBufferProgress(percent);
                // Each key step is 20 000 progress units, which is 20 seconds when positions are
                // in milliseconds.
                seekView.setKeyProgressIncrement(20 * 1000);
            }
        }
        // Removing before sending keeps a single pending tick, so the calls from updateInfo and
        // from the handler never stack into several loops.
        handler.removeMessages(17);
        handler.sendEmptyMessageDelayed(17, 1000);
    }


    /**
     * Caches the views, styles the bar with four progress drawables and a thumb that shows the
     * time, and routes touches through a GestureDetector. updateInfo and the key handlers see null
     * fields until this has run.
     */
    @Override
    protected View createView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_control_seek, null);

        speedView = ((TextView) root.findViewById(R.id.seek_info_speed));
        nameView = ((TextView) root.findViewById(R.id.seek_info_name));
        qualityView = ((TextView) root.findViewById(R.id.seek_info_quality));
        durationView = ((TextView) root.findViewById(R.id.seek_info_duration));
        platformIcon = (ImageView) root.findViewById(R.id.seek_info_platform);
        controlIcon = (ImageView) root.findViewById(R.id.seek_control_iv);
        seekView = (SeekView) root.findViewById(R.id.seek_info_seekbar);
        sourceView = (MarqueeTextView) root.findViewById(R.id.seek_info_source);

        seekView.setProgressGravity(0);
        seekView.setOnSeekChangedListener(seekListener);
        Resources resources = getContext().getResources();
        seekView.setDrawable(resources.getDrawable(R.drawable.bg_liv_progress_nor), resources.getDrawable(R.drawable.bg_liv_progress2),
                resources.getDrawable(R.drawable.bg_liv_progress), resources.getDrawable(R.drawable.bg_liv_progress3));

        // The thumb starts at 0, and onSeekChanged rewrites its text as the bar moves.
        thumbDrawable = new TimeThumbDrawable(getContext());
        thumbDrawable.setText(TimeFormat.format(0L));
        thumbDrawable.setBackground(Utils.getLocalDrawable(getContext(), R.drawable.bg_seek_time));
        thumbDrawable.setOffset(0, ScreenParameter.getFitSize(getContext(), 22));
        // As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white text.
        thumbDrawable.setTextColor(-1);
        seekView.setThumb(thumbDrawable);

        int thumbWidth = thumbDrawable.getIntrinsicWidth();
        // Half the intrinsic width becomes the thumb offset, so a 120 px wide thumb gets an offset
        // of 60.
        seekView.setThumbOffset(thumbWidth / 2);
        seekView.setProgressMinHeight(ScreenParameter.getFitHeight(getContext(), 8));

        pauseView = root.findViewById(R.id.seek_control_pause);
        extendLayout = (FrameLayout) root.findViewById(R.id.seek_control_extend);


        // Scroll and fling pass only the latest event e2 to the seek bar, so dragging anywhere on
        // the overlay moves the bar. A confirmed single tap becomes a center key press, which is
        // the play and pause toggle.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                seekView.onTouchEvent(e2);
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                seekView.onTouchEvent(e2);
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The arguments are downTime 0, eventTime 0, action 0 (ACTION_DOWN), the key code
                // and repeat count 0, so handleKeyEvent treats it as a first press.
                KeyEvent keyEvent = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DPAD_CENTER, 0);
                handleKeyEvent(keyEvent);
                return super.onSingleTapConfirmed(e);
            }
        });
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true claims the whole gesture, so the later move and up events keep
                // reaching the detector.
                return true;
            }
        });

        return root;
    }

    private GestureDetector gestureDetector = null;
    private int startProgress;
    private TimeThumbDrawable thumbDrawable;
    private int progress;


    // 17: refresh the progress, 18: refresh the film info
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 17) {
                updateProgress();
                if (speedView != null) {
                    // The rate text is refreshed on every tick, not only in updateInfo.
                    speedView.setText(player.getRate() + "KB/S");
                }
            } else if (msg.what == 18) {
                updateInfo();
            }
        }
    };


    /**
     * seekRunnable is posted on the same handler, so this stops both the refresh loop and any
     * pending debounced seek.
     */
    @Override
    public void onHide() {
        handler.removeMessages(17);
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Refills title, rate, source, platform icon, duration and the pause marker from the player,
     * then starts the refresh loop at once with message 17 rather than a second later.
     */
    public void updateInfo() {
        handler.removeMessages(18);
        if (player == null) {
            return;
        }

        if (nameView != null) {
            nameView.setText(player.getFilmTitle());
        }

        if (speedView != null) {
            speedView.setText(player.getRate() + "KB/S");
        }

        String sourceName = player.getSource();
        if (sourceView != null) {
            if (TextUtils.isEmpty(sourceName)) {
                // An empty or null source hides the field but keeps its space.
                sourceView.setVisibility(View.INVISIBLE);
            } else {
                sourceView.setText(sourceName);
                sourceView.setVisibility(View.VISIBLE);
            }
        }

        if (platformIcon != null) {
            // Setting 3 is read as the platform name and cast to String.
            Object platformSetting = player.getSetting(3);
            LogUtil.i(TAG, "iconUrl-->platForm = " + platformSetting);
            if (platformSetting != null) {
                String platform = (String) platformSetting;
                Drawable d = PlayerDisplayHelper.getPlatformDrawable(getContext(), platform);
                LogUtil.i(TAG, "iconUrl-->d= " + d);
                // When there is no bundled drawable for the platform, the generic icon shows at
                // once. Glide then loads the player's icon URL into the view, with the same
                // generic icon while loading and on error.
                if (d == null) {
                    d = Utils.getLocalDrawable(getContext(), R.drawable.ic_platform_other);
                    setIconDrawable(platformIcon, d);
                    String iconUrl = null;
                    if (player != null) {
                        iconUrl = player.getPlatformIconUrl(platform);
                    }
                    LogUtil.i(TAG, "iconUrl-->iconUrl = " + iconUrl);
                    if (!TextUtils.isEmpty(iconUrl)) {
                        Glide.with(platformIcon.getContext()).load(iconUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.ic_platform_other).error(R.drawable.ic_platform_other).into(platformIcon);
                    }
                } else {
                    setIconDrawable(platformIcon, d);
                }
            }
        }

        if (durationView != null) {
            long duration = player.getDuration();
            LogUtil.i(TAG, "duration = " + duration + ",setText = " + TimeFormat.format(player.getDuration()));
            durationView.setText(TimeFormat.format(player.getDuration()));
        }
        if (seekView != null) {
            handler.removeMessages(17);
            handler.sendEmptyMessage(17);
        }

        if (pauseView != null) {
            if (player.isPlaying()) {
                pauseView.setVisibility(View.GONE);
            } else {
                pauseView.setVisibility(View.VISIBLE);
            }
        }

    }

    private void setIconDrawable(ImageView imageView, Drawable d) {
        // Bounds come from design sizes of 109 by 42, scaled for the screen by ScreenParameter.
        d.setBounds(0, 0, ScreenParameter.getFitSize(getContext(), 109), ScreenParameter.getFitHeight(getContext(), 42));
        imageView.setImageDrawable(d);
    }

    /**
     * The two-argument callback only relabels the thumb. The four-argument one receives the start
     * and end progress of a change and debounces it.
     */
    private SeekView.OnSeekChangedListener seekListener = new SeekView.OnSeekChangedListener() {
        @Override
        public void onSeekChanged(SeekView seekView, int progress, boolean fromUser) {
            LogUtil.i(TAG, "onSeekChanged-->progress = " + progress);
            LogUtil.i(TAG, "onSeekChanged-->setText= " + TimeFormat.format(progress));
            thumbDrawable.setText(TimeFormat.format(progress));
        }

        @Override
        public void onSeekChanged(SeekView seekView, int progress, int startProgress, boolean fromUser) {
            LogUtil.i(TAG, "onSeekChanged-->mProgress = " + SeekController.this.progress + ",mStartprogress = " + SeekController.this.startProgress);
            SeekController.this.progress = progress;
            SeekController.this.startProgress = startProgress;
            // Clearing every message stops the refresh loop, so it cannot pull the bar back during
            // the wait, and it drops any earlier pending seek. Three changes within 500 ms
            // therefore produce one seek, to the last value.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(seekRunnable, 500);


        }

        @Override
        public void onSeekingChanged(boolean isSeeking) {
            // Also clears the loop and any pending seek, then shows the forward icon when the flag
            // is true and the backward icon when it is false.
            handler.removeCallbacksAndMessages(null);
            showSeekIcon(isSeeking);
        }
    };
    /**
     * Ends by restarting the refresh loop one second later, because the listener cleared it.
     */
    private Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            // An unchanged progress seeks nothing, and updateProgress goes on moving the bar.
            if (progress == startProgress) {
                seeking = false;
            } else {
                if (player != null) {
                    // Keep the seek target a little before the end of the film
                    if (progress >= player.getDuration()) {
                        // With duration 3 600 000, a progress of 3 600 000 backs off min(10 000,
                        // 36 000) = 10 000 to 3 590 000. A progress of 500 000 at the end of a
                        // shorter film backs off 5 000.
                        progress = progress - Math.min(10 * 1000, progress / 100);
                    }
                    player.seekTo(progress);
                    LogUtil.i("seekchanged-------------------");
                    // Resuming also hides the seek icon, the extend panel and the pause marker.
                    resumePlay();
                }
                seeking = false;
            }
            handler.sendEmptyMessageDelayed(17, 1000);
        }
    };


    /**
     * Pauses playback and shows the extend panel over a parent dimmed to 0x99-alpha black, plus
     * the pause marker. If the overlay is not showing, it is shown under "seekController" with a
     * second argument of 0. Any Throwable is printed and swallowed.
     */
    public void showControls() {
        try {
            if (extendLayout != null && !extendLayout.isShown()) {
                extendLayout.setVisibility(View.VISIBLE);
                ((ViewGroup) extendLayout.getParent()).setBackgroundColor(0x99000000);
            }
            if (pauseView != null && !pauseView.isShown()) {
                pauseView.setVisibility(View.VISIBLE);
            }
            if (player != null) {
                player.executePause();
                if (isShowing()) {
                    // While paused the bar does not hide, against 10 * 1000 after resuming.
                    getControllerManager().cancelHide();
                } else {
                    getControllerManager().show("seekController", 0);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses showControls: hides the seek icon, extend panel and pause marker, and clears the
     * dim. When the panel closes, it passes setting 3 to player.parseName. It then resumes
     * playback and either sets a 10 000 ms hide delay or shows the overlay under getName().
     */
    public void resumePlay() {
        try {
            if (controlIcon != null && controlIcon.isShown()) {
                controlIcon.setVisibility(View.GONE);
            }
            if (extendLayout != null && extendLayout.isShown()) {
                extendLayout.setVisibility(View.GONE);
                player.parseName(3, player.getSetting(3));
                ((ViewGroup) extendLayout.getParent()).setBackgroundColor(0);
            }
            if (pauseView != null && pauseView.isShown()) {
                pauseView.setVisibility(View.GONE);
            }
            if (player != null) {
                player.executePlay();
                if (isShowing()) {
                    getControllerManager().setHideTime(10 * 1000);
                } else {
                    getControllerManager().show(getName());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showSeekIcon(boolean isSeeking) {
        if (isSeeking) {
            controlIcon.setImageResource(R.drawable.ic_seekforward);
        } else {
            controlIcon.setImageResource(R.drawable.ic_seekbackward);
        }
        if (controlIcon != null) {
            controlIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the first ACTION_DOWN of a key, with repeat count 0, is handled here. Repeats, key-ups
     * and anything after a caught Throwable fall through to the base class. Center, Enter and
     * play/pause choose showControls or resumePlay by the playing state.
     */
    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        try {
            boolean isFirstDown = (event.getRepeatCount() == 0 && (event.getAction() == KeyEvent.ACTION_DOWN));
            int keyCode = event.getKeyCode();
            if (isFirstDown) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if (player != null) {
                            if (player.isPlaying()) {
                                showControls();
                            } else {
                                resumePlay();
                            }
                        }
                        return true;

                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        LogUtil.i(TAG, "mSeekView-->dispatchKeyEvent");
                        // Left and right are passed straight to the seek bar itself.
                        seekView.dispatchKeyEvent(event);
                        return true;

                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        if (player != null) {
                            long position = player.getPosition();
                            long duration = player.getDuration();
                            // Skips ahead only after playback has started and while more than 15 s
                            // remain. At 60 000 of 600 000 it seeks to 75 000; at 590 000 of 600
                            // 000 nothing happens.
                            if (position > 0 && position < (duration - 15 * 1000)) {
                                player.seekTo((int) position + 15 * 1000);
                            }
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Down toggles the extend panel only while paused.
                        if (extendLayout != null && !player.isPlaying()) {
                            if (extendLayout.getVisibility() == View.VISIBLE) {
                                extendLayout.setVisibility(View.GONE);
                            } else {
                                extendLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        if (player != null) {
                            int position = (int) player.getPosition();
                            // Steps back only when more than 15 s in: 20 000 seeks to 5 000, and
                            // at 15 000 or less nothing happens.
                            if (position > 15 * 1000) {
                                player.seekTo(position - 15 * 1000);
                            }
                        }
                        return true;
                    case KeyEvent.KEYCODE_BACK:
                        getControllerManager().hide();
                        return true;
                    default:
                        // Other first presses are forwarded to the controller manager and reported
                        // as not consumed.
                        getControllerManager().dispatchKeyEvent(event);
                        return false;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return super.handleKeyEvent(event);
    }


    @Override
    public void onShow() {
        // Posting message 18 rather than calling updateInfo defers the fill to a later handler
        // turn.
        handler.sendEmptyMessageDelayed(18, 0);
    }


    @Override
    public void onDetach() {

    }
}
