package com.brivelia.autofitviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project's android.widget.RatingBar, the type its layouts and screens use for this widget.
 */
public class RatingBar extends android.widget.RatingBar {

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
