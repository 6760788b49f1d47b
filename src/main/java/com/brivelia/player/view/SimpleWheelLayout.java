package com.brivelia.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A vertical wheel of its children: the selected child sits in the middle of the layout, the others
 * stacked above and below it, each as tall as it wants and as wide as the layout. UP and DOWN
 * select the child before or after, up to the ends.
 */
public class SimpleWheelLayout extends ViewGroup {

    private int selected = -1;
    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public SimpleWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Selects the child at position (marking it selected) and tells the listener. */
    public void setSelected(int position) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        requestLayout();
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int next = keyCode == KeyEvent.KEYCODE_DPAD_UP ? selected - 1
                : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? selected + 1 : -1;
        if (next < 0 || next >= getChildCount()) {
            return false;
        }
        setSelected(next);
        return true;
    }

    @Override
    public void removeAllViews() {
        selected = -1;
        super.removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height += child.getMeasuredHeight();
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (selected < 0) {
            return;
        }
        View middle = getChildAt(selected);
        int top = (b - t - middle.getMeasuredHeight()) / 2;
        for (int i = selected - 1; i >= 0; i--) {
            top -= getChildAt(i).getMeasuredHeight();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, top, r - l, top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
    }
}
