package com.brivelia.dev.common.widget;

import android.content.Context;

/**
 * The program's short messages: the platform toast, short unless a duration is given.
 */
public class Toast {

    public static android.widget.Toast makeText(Context context, CharSequence text) {
        return makeText(context, text, android.widget.Toast.LENGTH_SHORT);
    }

    public static android.widget.Toast makeText(Context context, CharSequence text, int duration) {
        return android.widget.Toast.makeText(context, text, duration);
    }
}
