/*
 * Turns player settings into display text and icons for the player view. It maps a platform code
 * to its bundled icon and a source-list entry to a numbered label. It also maps integer keys for
 * aspect ratio and decode mode to fixed Chinese captions. Every method is static and keeps no
 * state, so calls can come in any order.
 */
package com.brivelia.player.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brivelia.dev.common.util.Utils;
import com.xw.app.main.R;

public class PlayerDisplayHelper {

    /**
     * Compares the platform code exactly and case-sensitively against a fixed set of codes. A null
     * or unknown code matches nothing, so the method returns null and callers must handle a
     * missing icon. Calling equals on each literal keeps a null platform from throwing.
     */
    public static Drawable getPlatformDrawable(Context context, String platform) {
        Drawable drawable = null;
        if ("163".equals(platform)) {
            drawable = Utils.getLocalDrawable(context, R.drawable.ic_platform_163);
        } else if ("56w".equals(platform)) {
            drawable = Utils.getLocalDrawable(context, R.drawable.ic_platform_56);
        } else if ("cntv".equals(platform)) {
            drawable = Utils.getLocalDrawable(context, R.drawable.ic_platform_cntv);
        } else if ("funshion".equals(platform)) {
            drawable = Utils.getLocalDrawable(context, R.drawable.ic_platform_funshion);
        } else if ("qiyi".equals(platform)) {
            drawable = Utils.getLocalDrawable(context, R.drawable.ic_platform_iqiyi);
        } else if ("letv".equals(platform)) {
            drawable = Utils.getLocalDrawable(context, R.drawable.ic_platform_letv);
        } else if ("pps".equals(platform)) {
            drawable = Utils.getLocalDrawable(context, R.drawable.ic_platform_pps);
        } else if ("pptv".equals(platform)) {
            drawable = Utils.getLocalDrawable(context, R.drawable.ic_platform_pptv);
        } else if ("qqlive".equals(platform)) {
            drawable = Utils.getLocalDrawable(context, R.drawable.ic_platform_tencent);
        } else if ("sina".equals(platform)) {
            drawable = Utils.getLocalDrawable(context, R.drawable.ic_platform_sina);
        } else if ("sohu".equals(platform)) {
            drawable = Utils.getLocalDrawable(context, R.drawable.ic_platform_sohu);
        } else if ("tudou".equals(platform)) {
            drawable = Utils.getLocalDrawable(context, R.drawable.ic_platform_tudou);
        } else if ("youku".equals(platform)) {
            drawable = Utils.getLocalDrawable(context, R.drawable.ic_platform_youku);
        } else if ("tv189".equals(platform)) {
            drawable = Utils.getLocalDrawable(context, R.drawable.ic_platform_tv189);
        } else if ("xunlei".equals(platform)) {
            drawable = Utils.getLocalDrawable(context, R.drawable.ic_platform_xunlei);
        } else if ("baofeng".equals(platform)) {
            drawable = Utils.getLocalDrawable(context, R.drawable.ic_platform_baofeng);
        } else if ("imgo".equals(platform) || "imgotv".equals(platform)) {
            drawable = Utils.getLocalDrawable(context, R.drawable.ic_platform_imgo);
        } else if ("wasu".equals(platform)) {
            drawable = Utils.getLocalDrawable(context, R.drawable.ic_platform_wasu);
        } else if ("bilibili".equals(platform)) {
            drawable = Utils.getLocalDrawable(context, R.drawable.ic_platform_bilibili);
        } else if ("acfun".equals(platform)) {
            drawable = Utils.getLocalDrawable(context, R.drawable.ic_platform_acfun);
        } else if ("baidu".equals(platform)) {
            drawable = Utils.getLocalDrawable(context, R.drawable.ic_platform_baidu);
        }
        return drawable;
    }

    /**
     * Builds a 1-based label from a 0-based index, so index 2 gives the prefix followed by 3. A
     * negative index returns null. An index past the end of the array, or a null array, still gets
     * the plain numbered label.
     */
    public static String getSourceLabel(String[] sources, int sourceIndex) {
        if (sourceIndex < 0) {
            return null;
        }
        String source = null;
        if ((sources != null) && (sources.length > sourceIndex)) {
            String item = sources[sourceIndex];
            // The entry is split on a literal dollar sign, and only a result of exactly two parts
            // adds the second part in parentheses. For example, "x$HD" at index 0 gives 源1(HD). An
            // entry with several dollars gets the plain label. So does one ending in a dollar,
            // because split drops the empty tail and leaves one part.
            if (item.contains("$")) {
                String[] pair = item.split("\\$");
                if (pair.length == 2) {
                    source = "源" + (sourceIndex + 1) + "(" + pair[1] + ")";
                }
            }
        }
        // Covers every case where no suffix was built, so any non-negative index returns a label.
        if (source == null) {
            source = "源" + (sourceIndex + 1);
        }
        return source;
    }

    /**
     * Keys 0 to 4 each map to a fixed caption. Any other key falls back to the same caption as key
     * 0.
     */
    public static String getAspectRatioName(int key) {
        String name = "原始比例";
        switch (key) {
        case 0:
            name = "原始比例";
            break;
        case 1:
            name = "全屏";
            break;
        case 2:
            name = "16:9";
            break;
        case 3:
            name = "4:3";
            break;
        case 4:
            name = "智能适配";
            break;
        default:
            break;
        }
        return name;
    }

    /**
     * Only keys 100, 101 and 102 are recognised. Any other key returns the same caption as 102.
     */
    public static String getDecodeModeName(int key) {
        String name = "智能解码";
        switch (key) {
        case 100:
            name = "硬解";
            break;
        case 101:
            name = "软解";
            break;
        case 102:
            name = "智能解码";
            break;
        default:
            break;
        }
        return name;
    }

}
