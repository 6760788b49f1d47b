package com.brivelia.live.widget;

import android.widget.PopupWindow;

/**
 * A tips popup that PopupManager holds and dismisses with the others; nothing shows one yet.
 */
public class TipsPop extends PopupWindow {
}
