package com.brivelia.autofitviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project's android.widget.LinearLayout, the type its layouts and screens use for this widget.
 */
public class LinearLayout extends android.widget.LinearLayout {

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
