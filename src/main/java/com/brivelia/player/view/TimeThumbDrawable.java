/*
 * Draws a text string centred over an optional background drawable, with both shifted by an
 * offset. The intrinsic size comes from the background when it has a positive size, and otherwise
 * from the measured text. SeekView reads this size to place its thumb. Each setter calls
 * invalidateSelf so that the view registered as callback redraws.
 */
package com.brivelia.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A text on a background drawable, the size of the background (or of the text when the background
 * has no size): the seek bars' thumb that shows a time.
 */
public class TimeThumbDrawable extends Drawable {

    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null, because setText turns null into an empty string, so measuring and drawing need
     * no check.
     */
    private String text = "";
    private Drawable background;
    /**
     * Applied only in draw. The bounds and the intrinsic size ignore them, so an offset can move
     * the drawing outside the bounds.
     */
    private int offsetX, offsetY;

    public TimeThumbDrawable(Context context) {
        this.context = context;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFFFFFFFF);
        // The call comes after context is assigned because setTextSize reads the display metrics
        // through it.
        setTextSize(18f);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidateSelf();
    }

    public void setBackground(Drawable background) {
        this.background = background;
        invalidateSelf();
    }

    /** Moves the background and the text by x, y pixels from the bounds. */
    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        invalidateSelf();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /** In scaled pixels, as TextView's. */
    public void setTextSize(float size) {
        // applyDimension converts sp to pixels with the display's scaled density: 18 sp at a scale
        // of 1.5 gives 27 px.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics()));
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        if (background != null && background.getIntrinsicWidth() > 0) {
            return background.getIntrinsicWidth();
        }
        // Adds one text size of padding to the text width: 40 px of text at size 20 gives 60.
        return (int) (paint.measureText(text) + paint.getTextSize());
    }

    @Override
    public int getIntrinsicHeight() {
        if (background != null && background.getIntrinsicHeight() > 0) {
            return background.getIntrinsicHeight();
        }
        // ascent is negative, so descent - ascent is the full line height.
        return (int) (paint.descent() - paint.ascent());
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        canvas.save();
        // save and restore keep this translate from carrying over to whatever the caller draws
        // next.
        canvas.translate(offsetX, offsetY);
        if (background != null) {
            // The background is stretched to the bounds, not drawn at its intrinsic size.
            background.setBounds(b);
            background.draw(canvas);
        }
        // Subtracting half of descent + ascent moves the baseline so that the glyphs' middle sits
        // on the centre. With ascent -15 and descent 5, the baseline lands 5 px below centre.
        canvas.drawText(text, b.exactCenterX(), b.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter reach only the text; the background is drawn unchanged.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because text leaves most pixels uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
