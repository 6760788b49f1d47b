package com.brivelia.autofitviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project's android.widget.ListView, the type its layouts and screens use for this widget.
 */
public class ListView extends android.widget.ListView {

    public ListView(Context context) {
        super(context);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
