/*
 * Holds process-wide static state shared between components: the application context, the
 * Application object, a debug flag, an ad flag and a package code derived from the running package
 * name. setContext or setApplication must run before getContext or getPackageName, because
 * getPackageName dereferences the stored context and throws NullPointerException while it is null.
 */
package com.brivelia.dev.common.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

/**
 * 组件间基础通用资源服务
 */

public class ComponentContext {

    private static Context mContext;
    public static boolean isDebug = false;
    public static final String PC_CM = "cm";
    private static final String PC_XW = "xw";
    public static final String PC_ZD = "zd";
    /**
     * Keeps PC_XW when setContext was never called or when it skips the package-name check.
     */
    public static String Package_Code = PC_XW;
    public static boolean mIsAdEnable = false;

    public static void setContext(Context context) {
        mContext = context.getApplicationContext();
        String packagename = mContext.getPackageName();
        // An empty name or com.brivelia.live leaves Package_Code unchanged; any other unlisted package
        // falls back to PC_XW.
        if (!TextUtils.isEmpty(packagename) && !TextUtils.equals("com.brivelia.live", packagename)) {
            if (TextUtils.equals("com.cm.live", packagename)) {
                Package_Code = PC_CM;
            } else if (TextUtils.equals("com.live.zd", packagename)) {
                Package_Code = PC_ZD;
            } else {
                Package_Code = PC_XW;
            }
        }
    }

    public static Context getContext() {
        return mContext;
    }


    public static final String getPackageName() {
        return getContext().getPackageName();
    }


    private static Application mApp;

    public static void setApplication(Application app) {
        mApp = app;
        // Replaces the stored context but leaves Package_Code as it was, since only setContext
        // derives it.
        mContext = app.getApplicationContext();
    }

    public static Application getApplication() {
        return mApp;
    }
}
