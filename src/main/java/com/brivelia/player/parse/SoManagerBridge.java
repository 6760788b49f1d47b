/*
 * Static facade that forwards calls by reflection to an object held in SoManagerUtil: sSoManager
 * supplies the class whose public methods are looked up by name and parameter types, and sSoManObj
 * is the instance they are invoked on. Every method first checks that both fields are non-null,
 * resolves the target method again on each call, casts the returned object and hands it back. When
 * either field is null, the lookup fails, the target throws, or the result has the wrong type, the
 * method returns a fixed default. Calls made before SoManagerUtil is populated therefore get the
 * defaults rather than an exception. The class keeps no state of its own.
 */
package com.brivelia.player.parse;

import android.os.Bundle;
import android.text.TextUtils;

import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.live.config.DomainConfig;

import java.util.ArrayList;
import java.util.Map;

/**
 * 通过反射调用 SoManager
 */
public class SoManagerBridge {
    private static final String TAG = "a";

    /**
     * Performs the same two-field check as every other method; true means the reflective calls
     * below will at least attempt the lookup instead of returning their defaults at once.
     */
    public static boolean isSoManagerAvailable() {
        return SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null;
    }

    public static int getLivePlayId() {
        try {
            if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("getLivePlayID");
                // The (int) cast unboxes an Integer result, so a null or non-Integer result throws
                // inside the try and is caught, leading to the -1 below, the same value used when
                // the bridge is unavailable.
                return (int) method.invoke(SoManagerUtil.sSoManObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns an empty string rather than null when unavailable or failing, unlike most String
     * getters here, so a caller testing only for null sees a failure as an empty URL.
     */
    public static String getLiveUrl(String name, String mac) {
        try {
            if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
                // getMethod matches only public methods with exactly these parameter types, so the
                // target must declare getLiveUrl(String, String) publicly; otherwise the
                // NoSuchMethodException is caught and logged.
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("getLiveUrl", String.class, String.class);
                return (String) method.invoke(SoManagerUtil.sSoManObj, name, mac);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Passes the three strings through unchanged and returns null on unavailability or failure, so
     * the result must be null-checked before it is parsed.
     */
    public static String getEpgJson(String json, String startTime, String endTime) {
        try {
            if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("getEPG_JSON", String.class, String.class, String.class);
                return (String) method.invoke(SoManagerUtil.sSoManObj, json, startTime, endTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The unchecked cast does not check element types. A list holding non-String elements fails
     * only later, when an element is read. Errors here are swallowed without logging.
     */
    public static ArrayList<String> getCategorySort() {
        try {
            if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("getCategorySort");
                return (ArrayList<String>) method.invoke(SoManagerUtil.sSoManObj);
            }
        } catch (Exception ignored) {
        }
        // Null covers an unavailable bridge and any failure, and a null returned by the target is
        // passed through as well, so a caller cannot tell these cases apart.
        return null;
    }

    public static String getSoVersion() {
        String version = null;
        try {
            if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("getSoVersion");
                version = (String) method.invoke(SoManagerUtil.sSoManObj);
            }
        } catch (Exception ignored) {
        }
        // version stays null if the bridge is unavailable or the call throws; null and empty both
        // map to the fixed label, so a target returning "" yields the label while "2.1" is
        // returned as is.
        return TextUtils.isEmpty(version) ? "其它版本" : version;
    }

    /**
     * Fire-and-forget: with the bridge unavailable or on any exception the call is skipped
     * silently, so the caller never learns whether the target received the version.
     */
    public static void setDbVersion(String version) {
        try {
            if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("setDbVersion", String.class);
                method.invoke(SoManagerUtil.sSoManObj, version);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The target method name, JNotifyPlaySuccess, differs from this wrapper's name; it takes no
     * arguments and failures are dropped without logging.
     */
    public static void notifyPlaySuccess() {
        try {
            if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("JNotifyPlaySuccess");
                method.invoke(SoManagerUtil.sSoManObj);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Same silent pattern as notifyPlaySuccess, targeting JNotifyPlayBuffering with no arguments.
     */
    public static void notifyPlayBuffering() {
        try {
            if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("JNotifyPlayBuffering");
                method.invoke(SoManagerUtil.sSoManObj);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The bundle is handed to the target by reference; the lookup needs a public method declared
     * with exactly one android.os.Bundle parameter.
     */
    public static void noticeLivePlay(Bundle bundle) {
        try {
            if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("noticeLivePlay", Bundle.class);
                method.invoke(SoManagerUtil.sSoManObj, bundle);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Both strings are forwarded as given, nulls included; reflection passes null for reference
     * parameters without complaint.
     */
    public static void noticePopAdShow(String adId, String type) {
        try {
            if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("noticePopAdShow", String.class, String.class);
                method.invoke(SoManagerUtil.sSoManObj, adId, type);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The lookup uses the primitive boolean.class, so the target must declare a primitive boolean
     * parameter; invoke boxes isTouch and unboxes it for the target.
     */
    public static void setIsTouch(boolean isTouch) {
        try {
            if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("setIsTouch", boolean.class);
                method.invoke(SoManagerUtil.sSoManObj, isTouch);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Here the availability test runs before the try and Throwable is caught, so Errors thrown by
     * the lookup or by invoke itself are logged and swallowed too, whereas the methods catching
     * only Exception would let them propagate.
     */
    public static String getPushSourceHint() {
        if (SoManagerUtil.sSoManager == null || SoManagerUtil.sSoManObj == null)
            return null;
        try {
            java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("getPushSourceHint");
            return (String) method.invoke(SoManagerUtil.sSoManObj);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Forwards topurl unchanged; returns null when unavailable or failing.
     */
    public static String getPlayerCodesDownUrl(String topurl) {
        if (SoManagerUtil.sSoManager == null || SoManagerUtil.sSoManObj == null)
            return null;
        try {
            java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("getPlayerCodesDownUrl", String.class);
            return (String) method.invoke(SoManagerUtil.sSoManObj, topurl);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the getters returning null, the unavailable case and a failure both fall back to the
     * same fixed URL string; a null returned by the target, however, is passed through unchanged.
     */
    public static String getQqGroupCodeUrl() {
        if (SoManagerUtil.sSoManager == null || SoManagerUtil.sSoManObj == null)
            return "https://qm.qq.com/cgi-bin/qm/qr?_wv=1027&k=YOUR_GROUP_KEY&authKey=YOUR_AUTH_KEY&noverify=0&group_code=000000000";
        try {
            java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("getQQGroupCodeUrl");
            return (String) method.invoke(SoManagerUtil.sSoManObj);
        } catch (Throwable e) {
        }
        return "https://qm.qq.com/cgi-bin/qm/qr?_wv=1027&k=YOUR_GROUP_KEY&authKey=YOUR_AUTH_KEY&noverify=0&group_code=000000000";
    }

    public static Bundle getQqGroupShareBundle() {
        // A Bundle returned by the target, even null, is returned directly; only unavailability or
        // a thrown failure reaches the default below.
        if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
            try {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("getQQGroupShareBundle");
                return (Bundle) method.invoke(SoManagerUtil.sSoManObj);
            } catch (Throwable e) {
            }
        }
        // A new Bundle is built on each fallback call, so changes one caller makes to it do not
        // affect another; it carries a fixed "hint" text and a "url" string.
        Bundle bundle = new Bundle();
        bundle.putString("hint", "获取更多自建分享码\n扫二维码加入粉丝群");
        bundle.putString("url", "https://qm.qq.com/cgi-bin/qm/qr?_wv=1027&k=YOUR_GROUP_KEY&authKey=YOUR_AUTH_KEY&noverify=0&group_code=000000000");
        return bundle;
    }

    public static boolean isCntvUrl(String url) {
        if (SoManagerUtil.sSoManager == null || SoManagerUtil.sSoManObj == null)
            return false;
        try {
            java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("isCNTVUrl", String.class);
            // The boolean cast unboxes the result, so a null from the target throws inside the try
            // and yields false.
            return (boolean) method.invoke(SoManagerUtil.sSoManObj, url);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String[] getCntvDrmInfo(String url) {
        if (SoManagerUtil.sSoManager == null || SoManagerUtil.sSoManObj == null)
            return null;
        try {
            java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("getCNTVDRMInfo", String.class);
            // The array is returned exactly as the target gives it, with no length check; null
            // covers both unavailability and failure.
            return (String[]) method.invoke(SoManagerUtil.sSoManObj, url);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static long getTvblackPopDelay() {
        try {
            if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("getTvblackPopDelay");
                // The (long) cast requires a Long result; an Integer from the target fails the
                // cast and falls back to the default below.
                return (long) method.invoke(SoManagerUtil.sSoManObj);
            }
        } catch (Exception ignored) {
        }
        // 10 * 60 * 1000 evaluates to 600000 in int arithmetic and widens to long on return; the
        // same value applies whether the bridge is missing or the call fails.
        return 10 * 60 * 1000;
    }

    public static boolean isHideCategory(int type) {
        if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
            try {
                // Looked up with Integer.class rather than int.class, so only a target declaring a
                // boxed Integer parameter matches; invoke autoboxes type, and any failure,
                // including a missing method, yields false.
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("isHideCategory", Integer.class);
                return (boolean) method.invoke(SoManagerUtil.sSoManObj, type);
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    public static Map<String, String> getCategoryNameMap() {
        if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
            try {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("getCategoryNameMap");
                // Unchecked cast as in getCategorySort: key and value types are not verified here,
                // and null means the bridge is unavailable or the call failed.
                return (Map<String, String>) method.invoke(SoManagerUtil.sSoManObj);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    public static String getSoPath(String name) {
        if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
            try {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("getSoPath", String.class);
                // The target's string for name is returned without any check on its content; null
                // on unavailability or failure.
                return (String) method.invoke(SoManagerUtil.sSoManObj, name);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    public static boolean isTvbus(String topurl) {
        if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
            try {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("isTvbus", String.class);
                // false stands both for a target answer and for a missing bridge or failed call,
                // so the two cannot be told apart.
                return (boolean) method.invoke(SoManagerUtil.sSoManObj, topurl);
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    /**
     * Mirrors noticeLivePlay but checks availability inside the try, catching only Exception.
     */
    public static void noticePlayFail(Bundle bundle) {
        try {
            if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("noticePlayFail", Bundle.class);
                method.invoke(SoManagerUtil.sSoManObj, bundle);
            }
        } catch (Exception ignored) {
        }
    }

    public static String getExitJson() {
        if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
            try {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("getExitJson");
                // Returns null on unavailability or failure, as does a target returning null.
                return (String) method.invoke(SoManagerUtil.sSoManObj);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    public static String getLocalTest() {
        if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
            try {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("getLocalTest");
                // Returns null on unavailability or failure.
                return (String) method.invoke(SoManagerUtil.sSoManObj);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    public static int getP2pRetryCount() {
        try {
            if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("getP2pRetryCount");
                // The default of 2 below applies when the bridge is missing or when the call or
                // its (int) unboxing cast fails.
                return (int) method.invoke(SoManagerUtil.sSoManObj);
            }
        } catch (Exception ignored) {
        }
        return 2;
    }

    /**
     * Defaults to true, unlike the other boolean queries here, so an absent bridge or a failed
     * call reads as enabled.
     */
    public static boolean isEnableFeedback() {
        if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
            try {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("isEnableFeedback");
                return (boolean) method.invoke(SoManagerUtil.sSoManObj);
            } catch (Throwable ignored) {
            }
        }
        return true;
    }

    /**
     * Same true default as isEnableFeedback.
     */
    public static boolean isEnableShareChannel() {
        if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
            try {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("isEnableShareChannel");
                return (boolean) method.invoke(SoManagerUtil.sSoManObj);
            } catch (Throwable ignored) {
            }
        }
        return true;
    }

    /**
     * 获取反馈列表
     */
    public static ArrayList<String> getFeedbackList() {
        // Unchecked list cast; element types are not verified, and null means unavailable or
        // failed.
        if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
            try {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("getFeedbackList");
                return (ArrayList<String>) method.invoke(SoManagerUtil.sSoManObj);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * 获取日志附加信息
     */
    public static String getExtraLogInfo() {
        // Returns null on unavailability or failure.
        if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
            try {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("getExtraLogInfo");
                return (String) method.invoke(SoManagerUtil.sSoManObj);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    public static String getLogBaseUrl() {
        if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
            try {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("getLogBaseUrl");
                return (String) method.invoke(SoManagerUtil.sSoManObj);
            } catch (Throwable t) {

            }
        }
        // Falls back to DomainConfig.logUrl whenever the bridge is missing or the call throws; a
        // null from the target is still passed through.
        return DomainConfig.logUrl;
    }

    /**
     * Failures are logged rather than dropped; nothing is returned, so the caller cannot tell
     * whether the target accepted the bundle.
     */
    public static void avcAnalytic(Bundle bundle) {
        if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
            try {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("avcAnalytic", Bundle.class);
                method.invoke(SoManagerUtil.sSoManObj, bundle);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes no arguments; failures are logged and otherwise ignored.
     */
    public static void avcAnalyticClose() {
        if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
            try {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("avcAnalyticClose");
                method.invoke(SoManagerUtil.sSoManObj);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static String getShareJsonByNumber(String number) {
        if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
            try {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("getShareJsonByNumber", String.class);
                // number is forwarded as a String; null on unavailability or failure.
                return (String) method.invoke(SoManagerUtil.sSoManObj, number);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Returns null on unavailability or failure, matching getShareJsonByNumber.
     */
    public static String getLocalShareJson() {
        if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
            try {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("getLocalShareJson");
                return (String) method.invoke(SoManagerUtil.sSoManObj);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * truth is passed as a primitive boolean, matching the boolean.class lookup.
     */
    public static void updateShareJson(String url, boolean truth) {
        if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
            try {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("updateShareJson", String.class, boolean.class);
                method.invoke(SoManagerUtil.sSoManObj, url, truth);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean updateLocalCollection(boolean save, String number) {
        if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
            try {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("updateLocalCollection", boolean.class, String.class);
                // false also stands for unavailability or any failure, so it cannot distinguish a
                // false from the target from a call that never ran.
                return (boolean) method.invoke(SoManagerUtil.sSoManObj, save, number);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Takes no arguments; failures are logged.
     */
    public static void clearShareJson() {
        if (SoManagerUtil.sSoManager != null && SoManagerUtil.sSoManObj != null) {
            try {
                java.lang.reflect.Method method = SoManagerUtil.sSoManager.getMethod("clearShareJson");
                method.invoke(SoManagerUtil.sSoManObj);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


}
