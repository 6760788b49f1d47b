package com.brivelia.live.widget.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {
	
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregister an observer that has previously been registered with this 
     * adapter via {@link #registerDataSetObserver}.
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
    
	/**
	 * Get a View that displays the data at the specified position in the data set. 
	 * You can either create a View manually or inflate it from an XML layout file. 
	 * When the View is inflated, the parent View (GridView, ListView...) 
	 * will apply layout parameters defined in the cell's XML layout file. 
	 * You can also use ViewGroup.LayoutParams to setup a bit of the layout manually.
	 * @param index the position of the item whose data we want within the 
	 * 			adapter's data set
	 * @param cachedView a old view to reuse if possible. 
	 * Note: You should check that this view is non-null and of an appropriate type 
	 * 		before using. If it is not possible to convert this view to display correctly, 
	 * 		this method can create a new view.
	 * @param parent the parent that this view will eventually be attached to
	 * @return the view corresponding to the data at the specified position.
	 */
	View getItem(int index, View cachedView, ViewGroup parent);
	
    /**
     * Get a View that displays an empty wheel position in the data set. 
     * @param cachedView a old view to reuse if possible. 
     * Note: You should check that this view is non-null and of an appropriate type 
     * 		before using. If it is not possible to convert this view to display correctly, 
     * 		this method can create a new view.
     * @param parent the parent that this view will eventually be attached to
     * @return the empty view.
     */
    View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

}
