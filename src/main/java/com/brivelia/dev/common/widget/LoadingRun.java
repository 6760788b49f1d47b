/*
 * Drives the spinner rotation and the running-figure frame animation for a loading view that sits
 * inside an existing layout rather than a popup. show brings the root view to the front, makes it
 * visible and starts both animations, and hide makes it GONE and stops them.
 */
package com.brivelia.dev.common.widget;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.xw.app.main.R;

public class LoadingRun {
	View root;
	ImageView loading;
	ImageView run;

	public LoadingRun(View root) {
		this.root = root;
		loading = (ImageView) root.findViewById(R.id.img_loading);
		run = (ImageView) root.findViewById(R.id.img_run);
	}

	public void show() {
		if (root != null) {
			root.bringToFront();
			root.setVisibility(View.VISIBLE);
		}
		// The animations restart on every show, and the new rotation replaces the previous one.
		startAnimation();
	}

	public void hide() {
		if (root != null) {
			root.setVisibility(View.GONE);
		}
		if (loading != null) {
			loading.clearAnimation();
		}
		if (animationDrawable != null) {
			// animationDrawable is set only once startAnimation has run, so a hide before any show
			// skips this stop.
			animationDrawable.stop();
		}
	}

	private AnimationDrawable animationDrawable;

	public void startAnimation() {
		if (loading != null) {
			RotateAnimation rotate = new RotateAnimation(0f, -360f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(500);
			rotate.setInterpolator(new LinearInterpolator());
			rotate.setRepeatCount(Animation.INFINITE);
			loading.setAnimation(rotate);
		}
		if (run != null) {
			animationDrawable = (AnimationDrawable) run.getDrawable();
			if (animationDrawable != null) {
				animationDrawable.start();
			}
		}
	}
}
