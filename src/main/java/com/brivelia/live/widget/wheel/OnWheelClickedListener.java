package com.brivelia.live.widget.wheel;

/**
 * Gets the clicked item's index, unlike OnWheelOnClickListenear, which gets only the wheel.
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
