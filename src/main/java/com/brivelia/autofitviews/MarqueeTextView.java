package com.brivelia.autofitviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * One line of text that scrolls sideways, focused or not, while it is wider than the view. It
 * enters again from the right after it has scrolled out on the left.
 */
public class MarqueeTextView extends TextView {

    private static final int FRAME_MS = 20;

    /** Pixels moved per frame. */
    private int speed = 1;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            removeCallbacks(this);
            int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int textWidth = (int) getPaint().measureText(getText().toString());
            if (width <= 0 || textWidth <= width) {
                scrollTo(0, 0);
                return;
            }
            int x = getScrollX() + speed;
            scrollTo(x > textWidth ? -width : x, 0);
            postDelayed(this, FRAME_MS);
        }
    };

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setHorizontallyScrolling(true);
    }

    public void setSpeedMode(int mode) {
        speed = mode;
    }

    private void restart() {
        // step is null while the TextView constructor sets the first text.
        if (step != null) {
            scrollTo(0, 0);
            removeCallbacks(step);
            post(step);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        restart();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        restart();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
