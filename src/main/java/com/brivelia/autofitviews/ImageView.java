package com.brivelia.autofitviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project's android.widget.ImageView, the type its layouts and screens use for this widget.
 */
public class ImageView extends android.widget.ImageView {

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
