package com.brivelia.dev.common.widget;

import android.view.View;

/**
 * Gives a view a "width" property (its layout width) for ObjectAnimator.
 */
public class ViewWrapper {

    private final View view;

    public ViewWrapper(View view) {
        this.view = view;
    }

    /** The width last set, or the laid-out width while the layout width is WRAP_CONTENT or MATCH_PARENT. */
    public int getWidth() {
        int width = view.getLayoutParams().width;
        return width >= 0 ? width : view.getWidth();
    }

    public void setWidth(int width) {
        view.getLayoutParams().width = width;
        view.requestLayout();
    }
}
