package com.brivelia.dev.common.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The overlay-ad payload travels in a play URL's banFragment parameter as Base64 of its UTF-8 text.
 */
public class AdsDataUtil {

    /** @return the payload text, or null when the data can't be decoded */
    public static String decode(String data) {
        // Uri.getQueryParameter turns a '+' into a blank; the URL-safe alphabet is taken as well.
        String b64 = data.replace(' ', '+').replace('-', '+').replace('_', '/');
        try {
            return new String(Base64.decode(b64, Base64.DEFAULT), Charset.forName("UTF-8"));
        } catch (IllegalArgumentException e) {
            LogUtil.e("AdsDataUtil", "decode: " + e);
            return null;
        }
    }
}
