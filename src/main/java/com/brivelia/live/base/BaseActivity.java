package com.brivelia.live.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.brivelia.dev.common.blur.Blur;
import com.brivelia.dev.common.util.LogUtil;

import java.lang.ref.WeakReference;

/**
 * The activity base: runs delayed work until the activity finishes, and hands the voice and
 * remote commands to the hooks a screen overrides. A command is a broadcast of {@link #ACTION_VUI}
 * whose extra "command" names the hook ("switchChannel", "switchSource", "switchDecodeType",
 * "switchScaleSize", "seek", "seekTo", "play", "pause", "menu", "exit", "reinit") and whose extra
 * "value" carries its argument. Screens whose isVuiSupported() is false receive none. Each hook
 * returns true when it handled the command; the defaults here handle nothing.
 */
public abstract class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";
    public static final String ACTION_VUI = "com.brivelia.live.ACTION.VUI";

    private final Handler mDelayHandler = new Handler();
    private BroadcastReceiver mVuiReceiver;

    /**
     * Runs the task after delay ms on the main thread, unless the activity finishes first.
     */
    protected void runDelayed(Runnable task, long delay) {
        mDelayHandler.postDelayed(task, delay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Blur.sCurrentActivity = new WeakReference<Activity>(this);
        if (isVuiSupported() && mVuiReceiver == null) {
            mVuiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onVuiCommand(intent);
                }
            };
            IntentFilter filter = new IntentFilter(ACTION_VUI);
            if (Build.VERSION.SDK_INT >= 33) {
                // The commands come from the voice or remote app, so other apps may send them.
                registerReceiver(mVuiReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(mVuiReceiver, filter);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVuiReceiver != null) {
            unregisterReceiver(mVuiReceiver);
            mVuiReceiver = null;
        }
    }

    @Override
    public void finish() {
        mDelayHandler.removeCallbacksAndMessages(null);
        super.finish();
    }

    /**
     * Calls the hook the command names; returns what the hook returned (false for an unknown one).
     */
    protected boolean onVuiCommand(Intent intent) {
        String command = intent.getStringExtra("command");
        String value = intent.getStringExtra("value");
        LogUtil.i(TAG, "vui command = " + command + ", value = " + value);
        if (command == null) {
            return false;
        }
        switch (command) {
            case "switchChannel":
                return switchChannel("prev".equals(value));
            case "switchSource":
                return switchSource();
            case "switchDecodeType":
                return switchDecodeType(value);
            case "switchScaleSize":
                return switchScaleSize(value);
            case "seek":
                return seek(Long.parseLong(value));
            case "seekTo":
                return seekTo(Long.parseLong(value));
            case "play":
                return vuiPlay();
            case "pause":
                return vuiPause();
            case "menu":
                return vuiMenu();
            case "exit":
                return exitApp();
            case "reinit":
                onReinit(!"false".equals(value));
                return true;
            default:
                return false;
        }
    }

    protected boolean isVuiSupported() {
        return false;
    }

    /**
     * @param prev true for the previous channel, false for the next
     */
    protected boolean switchChannel(boolean prev) {
        return false;
    }

    protected boolean switchSource() {
        return false;
    }

    protected boolean switchDecodeType(String index) {
        return false;
    }

    protected boolean switchScaleSize(String videoScale) {
        return false;
    }

    /**
     * @param ms the offset from the current position
     */
    protected boolean seek(long ms) {
        return false;
    }

    /**
     * @param ms the position to play from
     */
    protected boolean seekTo(long ms) {
        return false;
    }

    protected boolean vuiPlay() {
        return false;
    }

    protected boolean vuiPause() {
        return false;
    }

    public boolean vuiMenu() {
        return false;
    }

    protected boolean exitApp() {
        return false;
    }

    /**
     * The engine asks for a fresh start of the screen's data.
     */
    public void onReinit(boolean needReinit) {
    }
}
