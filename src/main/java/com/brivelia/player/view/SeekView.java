package com.brivelia.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * The seek bar of playback (SeekController) and of time shift (TimeShiftController): a track, the
 * buffered part and the played part, and a thumb drawn centred over the progress point (inside the
 * view at the ends). LEFT and RIGHT move the progress by the key increment, a touch moves it to the
 * touched point, and each move is reported to the listener.
 */
public class SeekView extends View {

    /** Where the track sits in the view's height; the thumb goes beside it on the free side. */
    public static final int GRAVITY_TOP = 0;
    public static final int GRAVITY_CENTER = 1;
    public static final int GRAVITY_BOTTOM = 2;

    private int max = 100;
    private int progress;
    private int bufferPercent;
    private int keyIncrement = 1;
    private int gravity = GRAVITY_CENTER;
    private int thumbOffset;
    private int progressMinHeight;
    private Drawable background, secondary, normalProgress, seekingProgress, thumb;
    /** The progress when the user began moving the thumb; -1 until then, and again once the program sets the progress. */
    private int seekStart = -1;
    private OnSeekChangedListener listener;

    public SeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = Math.max(max, 0);
        invalidate();
    }

    public void setProgress(int progress) {
        seekStart = -1;
        this.progress = clamp(progress);
        invalidate();
    }

    /** The buffered part, in percent of the track. */
    public void setBufferProgress(int percent) {
        bufferPercent = percent;
        invalidate();
    }

    public void setKeyProgressIncrement(int increment) {
        keyIncrement = increment;
    }

    /** One of {@link #GRAVITY_TOP}, {@link #GRAVITY_CENTER}, {@link #GRAVITY_BOTTOM}. */
    public void setProgressGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setOnSeekChangedListener(OnSeekChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The played part is drawn with {@code normalProgress}, and with {@code seekingProgress} while
     * the user moves the thumb.
     */
    public void setDrawable(Drawable normalProgress, Drawable secondary, Drawable seekingProgress, Drawable background) {
        this.normalProgress = normalProgress;
        this.secondary = secondary;
        this.seekingProgress = seekingProgress;
        this.background = background;
        invalidate();
    }

    public void setProgressDrawable(Drawable background, Drawable progress, Drawable secondary) {
        setDrawable(progress, secondary, progress, background);
    }

    public void setThumb(Drawable thumb) {
        if (this.thumb != null) {
            this.thumb.setCallback(null);
        }
        this.thumb = thumb;
        if (thumb != null) {
            thumb.setCallback(this);
        }
        invalidate();
    }

    /** Insets the track on both sides, so that a thumb this far past its centre stays in the view. */
    public void setThumbOffset(int offset) {
        thumbOffset = offset;
        invalidate();
    }

    public void setProgressMinHeight(int height) {
        progressMinHeight = height;
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == thumb || super.verifyDrawable(who);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            boolean increase = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
            seekTo(increase ? progress + keyIncrement : progress - keyIncrement, increase);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int left = getPaddingLeft() + thumbOffset;
        int width = getWidth() - getPaddingRight() - thumbOffset - left;
        if (width > 0) {
            int target = (int) ((long) max * (int) (event.getX() - left) / width);
            seekTo(target, target > progress);
        }
        return true;
    }

    private void seekTo(int target, boolean increase) {
        if (seekStart < 0) {
            seekStart = progress;
        }
        progress = clamp(target);
        invalidate();
        if (listener != null) {
            listener.onSeekingChanged(increase);
            listener.onShowSeekBarView(increase);
            listener.onSeekChanged(this, progress, true);
            listener.onProgressChanged(this, progress, true);
            listener.onSeekChanged(this, progress, seekStart, increase);
        }
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(value, max));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft() + thumbOffset;
        int right = getWidth() - getPaddingRight() - thumbOffset;
        if (right <= left) {
            return;
        }
        int h = progressMinHeight;
        int top;
        if (gravity == GRAVITY_TOP) {
            top = getPaddingTop();
        } else if (gravity == GRAVITY_BOTTOM) {
            top = getHeight() - getPaddingBottom() - h;
        } else {
            top = (getHeight() - h) / 2;
        }
        int x = left + (int) ((long) (right - left) * progress / Math.max(max, 1));
        drawPart(canvas, background, left, top, right, top + h);
        drawPart(canvas, secondary, left, top, left + (right - left) * Math.min(bufferPercent, 100) / 100, top + h);
        drawPart(canvas, seekStart >= 0 ? seekingProgress : normalProgress, left, top, x, top + h);
        if (thumb != null) {
            int tw = thumb.getIntrinsicWidth();
            int th = thumb.getIntrinsicHeight();
            int ty = gravity == GRAVITY_TOP ? top + h : gravity == GRAVITY_BOTTOM ? top - th : top + (h - th) / 2;
            // centred over the point, but kept inside the view at either end
            int tx = Math.max(0, Math.min(x - tw / 2, getWidth() - tw));
            drawPart(canvas, thumb, tx, ty, tx + tw, ty + th);
        }
    }

    private static void drawPart(Canvas canvas, Drawable d, int left, int top, int right, int bottom) {
        if (d != null && right > left) {
            d.setBounds(left, top, right, bottom);
            d.draw(canvas);
        }
    }

    /**
     * Each move of the thumb calls, in this order: onSeekingChanged and onShowSeekBarView (the
     * direction), onSeekChanged and onProgressChanged (the new progress), then onSeekChanged with
     * the progress the user began at.
     */
    public abstract static class OnSeekChangedListener {

        public void onSeekingChanged(boolean increase) {
        }

        public void onShowSeekBarView(boolean increase) {
        }

        public void onSeekChanged(SeekView seekView, int progress, boolean fromUser) {
        }

        public void onProgressChanged(SeekView seekView, int progress, boolean fromUser) {
        }

        public void onSeekChanged(SeekView seekView, int progress, int startProgress, boolean increase) {
        }
    }
}
