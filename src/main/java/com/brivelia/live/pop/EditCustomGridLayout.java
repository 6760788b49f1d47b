package com.brivelia.live.pop;

import android.content.Context;
import android.util.AttributeSet;

import com.brivelia.live.view.MyGridLayout;

/**
 * The Grid layout for editing custom channel, used as the number keyboard
 * when adding custom channels.
 */
public class EditCustomGridLayout extends MyGridLayout {

    public EditCustomGridLayout(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        setupGrid();
    }

    /**
     * Fixed key geometry: three columns of 124x60 cells with 4 gaps between them, and scaling is
     * switched off for the keys.
     */
    private void setupGrid() {
        setChildBeginTop(6);
        setScaleAble(false);
        setChildWidth(124);
        setChildHeight(60);
        setChildMarginHorizontal(4);
        setChildMarginVertical(4);
        setNumColumns(3);
    }

}
