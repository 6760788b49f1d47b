package com.brivelia.dev.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes in the code are given for a 1280x720 design; these scale them to the screen.
 */
public class ScreenParameter {

    private static final float DESIGN_WIDTH = 1280f;
    private static final float DESIGN_HEIGHT = 720f;

    public static int getFitWidth(Context context, int width) {
        return Math.round(width * screen(context).widthPixels / DESIGN_WIDTH);
    }

    public static int getFitHeight(Context context, int height) {
        return Math.round(height * screen(context).heightPixels / DESIGN_HEIGHT);
    }

    /** A size that keeps its shape: scaled by the smaller of the two ratios. */
    public static int getFitSize(Context context, int size) {
        DisplayMetrics dm = screen(context);
        return Math.round(size * Math.min(dm.widthPixels / DESIGN_WIDTH, dm.heightPixels / DESIGN_HEIGHT));
    }

    private static DisplayMetrics screen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm.widthPixels < dm.heightPixels) { // a TV layout: measure the landscape side
            DisplayMetrics landscape = new DisplayMetrics();
            landscape.widthPixels = dm.heightPixels;
            landscape.heightPixels = dm.widthPixels;
            return landscape;
        }
        return dm;
    }
}
