/*
 * Draws a rectangular border that grows clockwise from the top-left corner in proportion to a
 * percent progress value. onMeasure caches the view's size, onDraw turns progress into a length
 * along the perimeter, and drawProgressStroke spends that length edge by edge. The setters request
 * a redraw only when a value changes.
 */
package com.brivelia.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class StrokeView extends View {



	public StrokeView(Context context) {
		super(context);
	}

	public StrokeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	String progressKey = "VideoSetProgress";


	/**
	 * Cached by onMeasure; the drawing code reads these fields rather than querying the view.
	 */
	private int measuredWidth;

	private int measuredHeight;

	/** Progress in percent, 0 to 100 */
	private int progress = 0;

	private int strokeColor = 0xFF006AF8;

	private int strokeWidth = 4;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Perimeter of the view; for a 100 by 50 view it is 300, so progress 50 gives a stroke
		// length of 150.
		int distance = (measuredWidth + measuredHeight) * 2;
		Paint paint = new Paint();
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
		paint.setColor(strokeColor);
		drawProgressStroke(canvas, paint, distance*progress/100);
	}

	/** Draws the border clockwise from the top-left corner, covering the given length. */
	private void drawProgressStroke(Canvas canvas,Paint paint,int distance){

		Point start = new Point();
		Point end = new Point();
		while (distance>0){
			// Each branch matches the corner where the previous segment ended and draws at most
			// one edge; with 150 on a 100 by 50 view, the top edge uses 100 and the right edge the
			// remaining 50.
			if(start.equals(0,0)){
				if(distance >= measuredWidth){
					end = new Point(measuredWidth,0);
					distance = distance - measuredWidth;
				}else {
					end = new Point(distance,0);
					distance = 0;
				}
			}else if(start.equals(measuredWidth,0)){
				if(distance >= measuredHeight){
					end = new Point(measuredWidth,measuredHeight);
					distance = distance - measuredHeight;
				}else {
					end = new Point(measuredWidth,distance);
					distance = 0;
				}
			}else if(start.equals(measuredWidth,measuredHeight)){
				if(distance >= measuredWidth){
					end = new Point(0,measuredHeight);
					distance = distance - measuredWidth;
				}else {
					end = new Point(measuredWidth - distance,measuredHeight);
					distance = 0;
				}
			}else if(start.equals(0,measuredHeight)){
				if(distance >= measuredHeight){
					end = new Point(0,0);
					distance = distance - measuredHeight;
				}else {
					end = new Point(0,measuredHeight-distance);
					distance = 0;
				}
			}
			canvas.drawLine(start.x,start.y,end.x,end.y,paint);
			// The next segment starts where this one ended, so the corner checks pick the
			// following edge.
			start = end;
		}
	}

	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > 100) {
			progress = 100;
		}
		// Skipping equal values avoids redundant redraws; postInvalidate lets callers on any
		// thread request one.
		if (progress != this.progress) {
			this.progress = progress;
			postInvalidate();
		}
	}
	
	public void setStrokeColor(int strokeColor) {
		if (strokeColor != this.strokeColor) {
			this.strokeColor = strokeColor;
			postInvalidate();
		}
	}
	
	public void setStrokeWidth(int strokeWidth) {
		if (this.strokeWidth != strokeWidth) {
			this.strokeWidth = strokeWidth;
			postInvalidate();
		}
	}
}
