/*
 * Declares a view that only passes its context to its parent.
 */
package com.brivelia.player.view;

import android.content.Context;

import com.brivelia.autofitviews.View;

public class StoryView extends View {
	
	public StoryView(Context context) {
		super(context);
	
	}
	
}
