package com.brivelia.live.popupad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.brivelia.autofitviews.ImageView;

/**
 * An image, still or animated (Glide plays a GIF in it), clipped to rounded corners: a round
 * image when the view is square.
 */
public class CircularGifImageView extends ImageView {
    private final Path clip = new Path();

    public CircularGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clip.reset();
        clip.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
