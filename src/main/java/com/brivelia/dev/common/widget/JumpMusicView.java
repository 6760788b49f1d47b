/*
 * Animates vertical yellow bars that rise and fall between random heights. onMeasure records the
 * view size, and onDraw lazily builds the paint and per-bar arrays from it. While the view is
 * visible, onDraw draws each bar, steps a shared tick counter back and forth between 0 and 50, and
 * requests another draw. drawLine picks new random levels whenever tick sits at either end.
 */
package com.brivelia.dev.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.brivelia.autofitviews.View;
import com.brivelia.dev.common.util.LogUtil;

import java.util.Random;

class JumpMusicView extends View {

	private Paint paint;
	private int width, height;

	private int lineCount = 1;
	private float lineWidth, halfLineWidth;
	/**
	 * Per bar, lineLevel is the start level and lineTarget the end level, in tenths of the height;
	 * a level of zero means the bar has not been given one yet.
	 */
	private int[] lineLevel;
	private int[] lineTarget;

	private Random random = new Random();
	
	
	public JumpMusicView(Context context) {
		super(context);
	}

	public JumpMusicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JumpMusicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (paint == null) {
			// Built on the first draw, so it depends on onMeasure having set width; each bar takes
			// one and a half stroke widths, e.g. width 90 with one bar gives stroke 60 and spacing
			// 90.
			lineWidth = width / (lineCount * 1.5f);
			halfLineWidth = lineWidth * 0.5f;
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(lineWidth);
			paint.setColor(Color.YELLOW);
			lineLevel = new int[lineCount];
			lineTarget = new int[lineCount];
		}

		if(getVisibility() == View.VISIBLE){
			for (int i = 0; i < lineCount; i++) {
				drawLine(i, canvas);
			}
			// tick is checked after the bars are drawn, so the frame at 0 or 50 uses the level
			// that drawLine just chose.
			if (tick <= 0) {
				rising = true;
			} else if (tick >= 50) {
				rising = false;
			}
			if (rising) {
				tick++;
			} else {
				tick--;
			}
	
			// Requesting a redraw from inside onDraw keeps the animation running every frame for
			// as long as the view is visible.
			invalidate();
		}

	}

	private int tick;
	private boolean rising;

	private void drawLine(int lineIndex, Canvas canvas) {
		float x = (lineWidth + halfLineWidth) * lineIndex;

		int y1 = lineLevel[lineIndex];
		int y2 = lineTarget[lineIndex];
		// At either end of the sweep the old target becomes the new level. A high level (above 5)
		// aims lower: for 7 the target is 2 to 6. A low level aims higher: for 4 it is 5 to 8.
		if (tick <= 0 || tick >= 50) {
			if (y1 == 0) {
				y1 = lineLevel[lineIndex] = getRandom(2, 8);
			} else {
				y1 = lineLevel[lineIndex] = y2;
			}

			if (y1 > 5) {
				y2 = lineTarget[lineIndex] = getRandom(2, y1 - 2);
			} else {
				y2 = lineTarget[lineIndex] = getRandom(y1 + 1, 8 - y1);
			}
			LogUtil.i("y1 = "+y1+"   , y2 = "+y2);
		}

		// Levels are tenths of the height. With height 100, y1 4, y2 7 and tick 25: middleHeight
		// is 15 and the line top is at 45.
		float middleHeight = height * ((y2 - y1) / 10f) * tick / 50f;

		float currentHeight = height - height * y1 / 10f - middleHeight;

		canvas.drawLine(x, height, x, currentHeight, paint);

	}

	private int getRandom(int min, int max) {
		// Returns min through min+max-1, so getRandom(2, 8) yields 2 to 9; max must be positive
		// for nextInt.
		return random.nextInt(max) + min;
	}

}
