/*
 * Lays out the children a GridAdatper supplies in a fixed grid. setAdapter replaces all children
 * and wires their clicks, onMeasure sizes each child exactly and totals the grid, and onLayout
 * places child i at column i % numColumns and row i / numColumns. Every size field passes through
 * fitX or fitY, which scale it by ScreenParameter while scaleAble is set. The setters only store
 * values and request no new layout, so they take effect at the next measure pass.
 */
package com.brivelia.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.brivelia.dev.common.util.ScreenParameter;

/**
 * A grid of equal cells filled from an adapter, row by row. Each cell is tagged with its Integer
 * index and reports clicks with it. Sizes are in design pixels, fitted to the screen unless
 * scaling is switched off.
 */
public class MyGridLayout extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(View v, int index);
    }

    public interface GridAdatper {
        View getView(int index);

        int getCount();
    }

    private int childBeginTop = 0;
    private boolean scaleAble = true;
    private int childWidth = 0;
    private int childHeight = 0;
    private int childMarginHorizontal = 0;
    private int childMarginVertical = 0;
    /**
     * Never below 1, because setNumColumns clamps it; the divisions and remainders in onMeasure
     * and onLayout rely on that.
     */
    private int numColumns = 1;
    private OnItemClickListener onItemClickListener = null;

    public MyGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildBeginTop(int top) {
        childBeginTop = top;
    }

    public void setScaleAble(boolean scaleAble) {
        this.scaleAble = scaleAble;
    }

    public void setChildWidth(int width) {
        childWidth = width;
    }

    public void setChildHeight(int height) {
        childHeight = height;
    }

    public void setChildMarginHorizontal(int margin) {
        childMarginHorizontal = margin;
    }

    public void setChildMarginVertical(int margin) {
        childMarginVertical = margin;
    }

    public void setNumColumns(int columns) {
        numColumns = Math.max(1, columns);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setAdapter(GridAdatper adapter) {
        removeAllViews();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View child = adapter.getView(i);
            // The tag holds the index as an Integer, which the click handler unboxes; if the tag
            // is replaced with anything else, that cast fails.
            child.setTag(i);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, (Integer) v.getTag());
                    }
                }
            });
            addView(child);
        }
    }

    private int fitX(int size) {
        return scaleAble ? ScreenParameter.getFitWidth(getContext(), size) : size;
    }

    private int fitY(int size) {
        return scaleAble ? ScreenParameter.getFitHeight(getContext(), size) : size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        // Ceiling division: 7 children in 3 columns give (7 + 2) / 3 = 3 rows.
        int rows = (count + numColumns - 1) / numColumns;
        // Fewer children than columns narrow the grid: 2 children with 4 columns measure as 2
        // columns wide.
        int columns = Math.min(count, numColumns);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(fitX(childWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(fitY(childHeight), MeasureSpec.EXACTLY));
        }
        // Gaps sit only between cells, hence columns - 1; with no children, Math.max keeps the gap
        // count at 0 instead of -1.
        int width = getPaddingLeft() + getPaddingRight() + columns * fitX(childWidth)
                + Math.max(0, columns - 1) * fitX(childMarginHorizontal);
        int height = getPaddingTop() + getPaddingBottom() + fitY(childBeginTop) + rows * fitY(childHeight)
                + Math.max(0, rows - 1) * fitY(childMarginVertical);
        // resolveSize lets the parent's EXACTLY or AT_MOST spec override the content size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Example, unscaled, with cell width 100, gap 10 and 3 columns: child 4 sits in column
            // 1, row 1, so left = paddingLeft + 110.
            int left = getPaddingLeft() + (i % numColumns) * (fitX(childWidth) + fitX(childMarginHorizontal));
            int top = getPaddingTop() + fitY(childBeginTop) + (i / numColumns) * (fitY(childHeight) + fitY(childMarginVertical));
            getChildAt(i).layout(left, top, left + fitX(childWidth), top + fitY(childHeight));
        }
    }
}
