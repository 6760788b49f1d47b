/*
 * A wheel text adapter backed by the caller's array, which is stored by reference and not copied.
 */
package com.brivelia.live.widget.wheel;

import android.content.Context;

/**
 *	The simplest adapter for an array
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    
    // items
    private T items[];
    
    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An out-of-range index returns null. CharSequence items are returned as they are, and
        // other items go through toString.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

  @Override
  public int getItemsCount() {
    return items.length;
  }

  public T[] getItems() {
    return items;
  }

  /**
   * Returns null when the array is null or the position is out of range.
   */
  public T getItem(int pos) {
    if(items != null && pos >= 0 && pos < items.length) {
      return items[pos];
    }
    return null;
  }
}
