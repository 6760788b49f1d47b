package com.brivelia.live.listener;

import android.view.KeyEvent;
import android.view.View;

/**
 * Events of a row in one of the channel-list panels; listView is the list holding the row.
 */
public interface OnItemEventListener {
    /** True when the key was handled here. */
    boolean onItemKey(int keyCode, KeyEvent event, View v, int position);

    void onItemClick(View listView, View v, int position);

    void onItemFocusChanged(View listView, View v, boolean hasFocus, int position);
}
