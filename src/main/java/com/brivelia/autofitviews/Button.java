package com.brivelia.autofitviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project's android.widget.Button, the type its layouts and screens use for this widget.
 */
public class Button extends android.widget.Button {

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
