package com.brivelia.live.widget.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of rows from a {@link WheelViewAdapter}, the current item in the middle row.
 * UP and DOWN scroll it by one row; a cyclic wheel wraps from the last item to the first, and rows
 * past the ends of a wheel that is not cyclic are empty rows.
 */
public class WheelView extends FrameLayout {

    private static final int SCROLL_MS = 150;

    private final LinearLayout itemsLayout;
    private WheelViewAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private boolean scrolling;
    private ObjectAnimator animator;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        buildRows();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        buildRows();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        buildRows();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** The layout that holds the rows, top to bottom. */
    public ViewGroup getItemParent() {
        return itemsLayout;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * A cyclic wheel takes any index and wraps it; otherwise an index past the ends is ignored.
     * The rows are rebuilt before the changing listeners hear of the change.
     */
    public void setCurrentItem(int index) {
        int count = adapter != null ? adapter.getItemsCount() : 0;
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            buildRows();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            return scroll(keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Moves the current item by one row and slides the rows into place. Scrolling starts with the
     * first move and finishes when the rows come to rest.
     */
    private boolean scroll(int delta) {
        int old = currentItem;
        setCurrentItem(currentItem + delta);
        if (currentItem == old) {
            return false;
        }
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
        View row = itemsLayout.getChildAt(0);
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ObjectAnimator.ofFloat(itemsLayout, View.TRANSLATION_Y, row != null ? delta * row.getHeight() : 0, 0);
        animator.setDuration(SCROLL_MS);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scrolling = false;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(WheelView.this);
                }
            }
        });
        animator.start();
        return true;
    }

    /** Rows for the items from half the visible count above the current item to as many below. */
    private void buildRows() {
        List<View> cache = new ArrayList<View>();
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            cache.add(itemsLayout.getChildAt(i));
        }
        itemsLayout.removeAllViews();
        int count = adapter != null ? adapter.getItemsCount() : 0;
        if (count == 0) {
            return;
        }
        for (int i = 0; i < visibleItems; i++) {
            int index = currentItem - visibleItems / 2 + i;
            View cached = i < cache.size() ? cache.get(i) : null;
            View row;
            if (cyclic) {
                row = adapter.getItem((index % count + count) % count, cached, itemsLayout);
            } else if (index >= 0 && index < count) {
                row = adapter.getItem(index, cached, itemsLayout);
            } else {
                row = adapter.getEmptyItem(cached, itemsLayout);
            }
            itemsLayout.addView(row);
        }
    }
}
