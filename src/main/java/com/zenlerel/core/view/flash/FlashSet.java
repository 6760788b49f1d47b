/*
 * Flash subclass whose start, cancel, before-draw and after-draw hooks all do nothing; only the
 * view reaches the superclass.
 */
package com.zenlerel.core.view.flash;

import android.graphics.Canvas;

import com.zenlerel.core.view.IView;

public class FlashSet extends Flash {

	public FlashSet(IView v) {
		super(v);
	}

	@Override
	protected void doBefore(Canvas canvas) {

	}

	@Override
	protected void doAfter(Canvas canvas) {

	}

	@Override
	protected void doCancel(boolean drawFinal) {

	}

	@Override
	protected void doStart() {
	}
}
