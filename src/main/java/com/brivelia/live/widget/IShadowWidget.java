package com.brivelia.live.widget;

/**
 * 拥有阴影的控件都应该实现此接口
 */
public interface IShadowWidget {

	/**
	 * 设置阴影回调
	 * @param callback { {@link IShadowWidgetCallback}
	 */
	void setShadowCallback(IShadowWidgetCallback callback);
}
