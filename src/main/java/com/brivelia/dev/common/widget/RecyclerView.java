/*
 * Extends a RecyclerView so that smooth scrolls overshoot by a margin and a pluggable
 * FocuseManager can overrule the default focus search result. focusSearch asks the framework for
 * the next view and then hands it to the manager. The manager returns either that candidate or the
 * currently focused view, and returning the focused view keeps focus where it is.
 */
package com.brivelia.dev.common.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ScreenParameter;

public class RecyclerView extends com.brivelia.autofitviews.RecyclerView {
	private int mScroolX;
	private int mScroolY;
	private int margin = 50;

	public int getDx() {
		return mScroolX;
	}

	public void setDx(int dx) {
		this.mScroolX = dx;
	}

	public int getDy() {
		return mScroolY;
	}

	public void setDy(int dy) {
		this.mScroolY = dy;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	public int getMargin() {
		return margin;
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void smoothScrollBy(int dx, int dy) {
		// Each non-zero axis is pushed further by margin in its own direction, so with margin 50,
		// dx 200 becomes 250, dx -200 becomes -250 and 0 stays 0; getDx and getDy return these
		// padded values.
		mScroolY = dy;
		mScroolX = dx;
		if(mScroolX>0){
			mScroolX+=margin;
		}else if(mScroolX<0){
			mScroolX-=margin;
		}
		if(mScroolY>0){
			mScroolY+=margin;
		}else if(mScroolY<0){
			mScroolY-=margin;
		}
		super.smoothScrollBy(mScroolX, mScroolY);
	}

	public static abstract class FocuseManager {
		public abstract View focusSearch(android.support.v7.widget.RecyclerView parent, View focused,
				View focusSearch, int direction);
	}

	/**
	 * 纵向RecycleView焦点管理器
	 * 
	 */
	public static class VerticalFocuseManager extends FocuseManager {

		@Override
		public View focusSearch(android.support.v7.widget.RecyclerView parent, View focused,
				View focusSearch, int direction) {
			if (focusSearch == null) {
				return focused;
			}
			// A candidate more than the fitted 15 height units below the bottom edge or above the
			// top edge is refused, and focus stays on the current view.
			if (focusSearch.getTop() >= parent.getHeight()
					+ ScreenParameter.getFitHeight(focusSearch.getContext(), 15)) {
				return focused;
			}
			if (focusSearch.getBottom() < -ScreenParameter.getFitHeight(focusSearch.getContext(), 15)) {
				return focused;
			}
			// A candidate in another parent is refused for up and down moves, so vertical focus
			// cannot leave the list, while left and right moves may leave it.
			if (parent != focusSearch.getParent()) {
				return (direction == View.FOCUS_DOWN || direction == View.FOCUS_UP) ? focused : focusSearch;
			}
			return focusSearch;
		}

	}

	public static class LinearVerticalFocuseManager extends FocuseManager {

		@Override
		public View focusSearch(android.support.v7.widget.RecyclerView parent, View focused,
				View focusSearch, int direction) {
			if (null == focusSearch) {
				return focused;
			}
			// The cast requires a LinearLayoutManager; any other layout manager throws a
			// ClassCastException on the first focus search.
			LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();

			if (direction == View.FOCUS_DOWN) {
				if (parent == focusSearch.getParent()) {
					// Candidates inside the visible range skip this check and reach the final
					// return, where they are accepted.
					if (manager.getPosition(focusSearch) > manager.findLastVisibleItemPosition()) {
						if (parent.getScrollState() == android.support.v7.widget.RecyclerView.SCROLL_STATE_IDLE) {// 不在滑动状态时允许移动焦点
							return focusSearch;
						}
						return focused;
					}
				} else {
					return focused;
				}
			} else if (direction == View.FOCUS_UP) {
				if (parent == focusSearch.getParent()) {
					if (manager.getPosition(focusSearch) < manager.findFirstVisibleItemPosition()) {
						if (parent.getScrollState() == android.support.v7.widget.RecyclerView.SCROLL_STATE_IDLE) {// 不在滑动状态时允许移动焦点
							return focusSearch;
						}
						return focused;
					}
				} else {
					return focused;
				}

			}
			// Left and right moves, and vertical moves to visible items in this list, return the
			// candidate unchanged.
			return focusSearch;

		}

	}

	/**
	 * 横向RecycleView焦点管理器
	 * 
	 */
	public static class HorizontalFocuseManager extends FocuseManager {

		@Override
		public View focusSearch(android.support.v7.widget.RecyclerView parent, View focused,
				View focusSearch, int direction) {
			if (focusSearch == null) {
				return focused;
			}
			// Refuses a candidate whose left edge is within 10 px of the right border or beyond
			// it, so with a width of 1920 a left of 1910 is refused; a candidate lying wholly past
			// the left edge is refused too.
			if (focusSearch.getLeft() >= parent.getWidth() - 10) {
				LogUtil.e("big", "over right");
				return focused;
			}
			if (focusSearch.getRight() < 0) {
				LogUtil.e("big", "over left");
				return focused;
			}
			// Mirrors the vertical rule: leaving the list is refused for left and right moves
			// only.
			if (parent != focusSearch.getParent()) {
				return (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) ? focused
						: focusSearch;
			}
			return focusSearch;
		}

	}

	private FocuseManager mFocuseManager;

	public void setFocuseManager(FocuseManager manager) {
		this.mFocuseManager = manager;
	}

	@Override
	public View focusSearch(View focused, int direction) {
		View nextFocus = super.focusSearch(focused, direction);
		if (mFocuseManager != null) {
			return mFocuseManager.focusSearch(this, focused, nextFocus, direction);
		}
		return nextFocus;

	}

}
