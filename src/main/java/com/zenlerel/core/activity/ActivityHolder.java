/*
 * Keeps one process-wide reference to a single Activity. Package code sets it with holdActivity
 * and clears it with releaseActivity, and any caller reads it through getActiveActivity on the
 * lazily created singleton.
 */
package com.zenlerel.core.activity;

import android.app.Activity;

public class ActivityHolder {

    private Activity mActivity = null;

    private static volatile ActivityHolder mActivityHolder = null;

    private ActivityHolder() {
    }


    public static ActivityHolder getInstance() {

        // The volatile field and the second null check under the class lock mean that concurrent
        // first callers create only one instance.
        if (mActivityHolder == null) {
            synchronized (ActivityHolder.class) {
                if (mActivityHolder == null) {
                    mActivityHolder = new ActivityHolder();
                }
            }

        }
        return mActivityHolder;
    }

    /**
     * 注册当前Activity
     *
     * @param activity 当前要维护的Activity
     */
    void holdActivity(Activity activity) {
        mActivity = activity;
    }


    void releaseActivity() {
        mActivity = null;
    }


    /**
     * 返回当前Activity
     */
    public Activity getActiveActivity() {
        return mActivity;

    }
}
