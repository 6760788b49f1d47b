package com.brivelia.dev.common.widget;

import android.content.Context;
import android.widget.TextClock;

/**
 * The clock in the corner of the player: hours and minutes, 24-hour.
 */
public class VstDigitalClock extends TextClock {

    public VstDigitalClock(Context context) {
        super(context);
        setFormat12Hour("HH:mm");
        setFormat24Hour("HH:mm");
    }
}
