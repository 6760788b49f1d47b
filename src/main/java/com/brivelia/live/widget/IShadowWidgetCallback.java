package com.brivelia.live.widget;

import android.graphics.drawable.Drawable;

/**
 * 用于拥有阴影的控件请求阴影的回调
 */
public interface IShadowWidgetCallback {

	/**
	 * 显示阴影
	 * @param shadow { 阴影 shadow drawable }
	 * @param left { left 阴影左坐标 }
	 * @param right { right 阴影右坐标 }
	 * @param top { top 阴影上坐标 }
	 * @param bottom { bottom 阴影下坐标 }
	 */
	void showShadow(Drawable shadow, int left, int top, int right, int bottom);

	/**
	 * 隐藏阴影
	 */
	void hideShadow();
}
