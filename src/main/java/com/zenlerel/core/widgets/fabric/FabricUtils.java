/*
 * Animates a view's scaleX and scaleY together over 300 ms, either up from 1 to scaleSize or back
 * down from scaleSize to 1, with an optional listener and an optional bring-to-front before
 * growing.
 */
package com.zenlerel.core.widgets.fabric;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fabric utils
 */
public class FabricUtils {

	public static final boolean isDebugFabric = false;
	
	public static void scaleXY(boolean up, final View view, float scaleSize,final Animator.AnimatorListener listener,boolean bringToFront) {
		if (up) {
			//bringToFront为true时在放大前把该view置顶，否则不置顶
			if(bringToFront) view.bringToFront();
			ObjectAnimator y = ObjectAnimator.ofFloat(view, "scaleY", 1f ,scaleSize);
			ObjectAnimator x = ObjectAnimator.ofFloat(view, "scaleX", 1f ,scaleSize);
			y.setDuration(300);
			x.setDuration(300);
			if (listener != null) {
				// The listener goes on the Y animator only, so its callbacks fire once per scale
				// animation rather than once per axis.
				y.addListener(listener);
			}
			AnimatorSet set = new AnimatorSet();
			set.playTogether(y,x);
			set.start();
		} else {
			// Shrinking starts from scaleSize, not from the view's current scale; with scaleSize
			// 1.2 the view jumps to 1.2 and then eases to 1.
			ObjectAnimator y = ObjectAnimator.ofFloat(view, "scaleY", scaleSize,1f);
			ObjectAnimator x = ObjectAnimator.ofFloat(view, "scaleX", scaleSize,1f);
			y.setDuration(300);
			x.setDuration(300);
			if (listener != null) {
				y.addListener(listener);
			}
			AnimatorSet set = new AnimatorSet();
			set.playTogether(y,x);
			set.start();
		}
	}
}
