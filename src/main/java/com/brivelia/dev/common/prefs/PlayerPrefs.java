package com.brivelia.dev.common.prefs;

import android.content.Context;

/**
 * The player's saved choices: decoder (100 hard, 101 soft, 102 smart) and picture scale (0 original,
 * 1 full, 4 smart), both "smart" until the user picks another.
 */
public class PlayerPrefs {

    private static final String DECODE_TYPE = "player_decode_type";
    private static final String SCALE_SIZE = "player_scale_size";

    public static int getDecodeType(Context context) {
        return PrefUtil.getInt(DECODE_TYPE, 102);
    }

    public static void saveDecodeType(Context context, int decodeType) {
        PrefUtil.putInt(DECODE_TYPE, decodeType);
    }

    public static int getScaleSize(Context context) {
        return PrefUtil.getInt(SCALE_SIZE, 4);
    }

    public static void saveScaleSize(Context context, int scaleSize) {
        PrefUtil.putInt(SCALE_SIZE, scaleSize);
    }
}
