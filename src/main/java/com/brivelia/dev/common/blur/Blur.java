package com.brivelia.dev.common.blur;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class Blur {

    /** The activity in front, for windows shown over it; set by the activity when it resumes. */
    public static WeakReference<Activity> sCurrentActivity;
}
