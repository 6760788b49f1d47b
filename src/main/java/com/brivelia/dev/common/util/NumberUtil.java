package com.brivelia.dev.common.util;

/**
 * Numbers read from text (settings, channel numbers, intent extras).
 */
public class NumberUtil {

    /** Strict: surrounding blanks are ignored, anything else that is not an int throws NumberFormatException. */
    public static int parse(String text) {
        if (text == null) {
            throw new NumberFormatException("null");
        }
        return Integer.parseInt(text.trim());
    }

    /** Lenient: 0 for text that is not an int. */
    public static int parseInt(String text) {
        try {
            return parse(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
