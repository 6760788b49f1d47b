/*
 * Every read and write goes to the default shared preferences of ComponentContext's context,
 * fetched on each call; the overloads only supply defaults. Writes use apply, so memory updates at
 * once, the disk write happens later, and no failure is reported.
 */
package com.brivelia.dev.common.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brivelia.dev.common.base.ComponentContext;

/**
 * The program's settings, in the default shared preferences of the application context.
 */
public class PrefUtil {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ComponentContext.getContext());
    }

    /**
     * A missing key gives "", while getString(key) gives null.
     */
    public static String get(String key) {
        return getString(key, "");
    }

    /** @return the value, or null when none is stored */
    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    /**
     * A value stored under the key with another type makes the typed getter throw
     * ClassCastException.
     */
    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    /**
     * A missing key reads as 0.
     */
    public static int readInt(String key) {
        return getInt(key, 0);
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    public static void put(String key, int value) {
        putInt(key, value);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
