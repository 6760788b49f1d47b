/*
 * A ListView that remembers its selected row and that row's vertical offset when it loses focus,
 * and puts both back when focus returns.
 */
package com.brivelia.live.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.brivelia.autofitviews.ListView;

/**
 * Description：内存焦点列表
 */
public class MemoryListView extends ListView {

    public MemoryListView(Context context) {
        super(context);
    }

    public MemoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MemoryListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //记忆焦点实现
    //原理：
    //焦点变化的时候：先记录当前选中的Item位置及其顶部坐标，获得焦点时，重新调用setSelectionFromTop方法，让选中的item保持不变
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Position and offset are read before super.onFocusChanged, so they hold the state from
        // before the base class handles the focus change. With no selected view, top stays 0 and
        // the restored item is placed at the list's top edge.
        int selectPos = getSelectedItemPosition();
        int top = 0;
        View view = getSelectedView();
        if (view != null) {
            // getY includes any translation and is truncated to an int pixel value.
            top = (int) view.getY();
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            setSelectionFromTop(selectPos, top);
        }
    }

}
