/*
 * A wheel click callback that receives only the wheel, with no item index.
 */
package com.brivelia.live.widget.wheel;

/**
 * 滚轮点击回调.
 */
public interface OnWheelOnClickListenear {
     void onClick(WheelView wheel);
}
