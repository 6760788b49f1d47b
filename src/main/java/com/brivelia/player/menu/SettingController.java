/*
 * Hosts one settings page at a time in a content frame, chosen by the type string set before
 * showing, plus a device-info panel that starts hidden. Message 1 on hideHandler closes the
 * controller after 10 seconds without input; each key or touch removes it and posts it again. The
 * "软件优化" page cancels that message while it runs. Back presses close the device panel first, then
 * an open child of the settings view, then the controller.
 */
package com.brivelia.player.menu;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.brivelia.autofitviews.TextView;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.live.LiveControllerManager;
import com.brivelia.live.setting.OptimizationView;
import com.brivelia.live.setting.SettingView;
import com.brivelia.live.upgrad.UpgradView;
import com.xw.app.main.R;

public class SettingController extends BaseController {
    private static final String TAG = SettingController.class.getSimpleName();
    private LiveControllerManager manager;
    private Context context;
    private FrameLayout contentLayout;

    private UpgradView upgradView;
    /**
     * 设置界面
     */
    private SettingView settingView;

    private OptimizationView optimizationView;

    /**
     * 设备信息界面
     */
    private FrameLayout devicesLayout;
    /**
     * An empty type shows no page; only the three exact strings tested in onShow add one.
     */
    private String type = "";

    public SettingController(Context context, LiveControllerManager manager) {
        super(context);
        this.context = context;
        this.manager = manager;
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ly_setting, null);
        contentLayout = (FrameLayout) view.findViewById(R.id.id_live_content);
        TextView devicesText = (TextView) view.findViewById(R.id.setting_devices_tv);
        // The panel text lists model, brand, manufacturer and SDK level from android.os.Build.
        devicesText.setText(String.format("model:%s\nbrand:%s\nmanufacturer:%s\nversion:%d",
                Build.MODEL, Build.BRAND, Build.MANUFACTURER, Build.VERSION.SDK_INT));
        devicesLayout = (FrameLayout) view.findViewById(R.id.setting_devices_fl);
        return view;
    }

    public boolean isDevicesHidden() {
        return devicesLayout.getVisibility() == View.GONE;
    }

    /**
     * Counts MENU presses on the "软件更新" page; it is reset on show and when Back closes the device
     * panel.
     */
    private int pressCount = 0;

    /**
     * onShow reads this to build the page, so it must be set before the controller is shown.
     */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void onShow() {
        pressCount = 0;
        devicesLayout.setVisibility(View.GONE);
        if (contentLayout != null) {
            hideHandler.removeMessages(1);
            hideHandler.sendEmptyMessageDelayed(1, 10 * 1000);
            if (contentLayout.getChildCount() > 0) {
                // Removing the old page keeps at most one child in the frame; every show builds a
                // new page object.
                contentLayout.removeViewAt(0);
            }
            if (!TextUtils.isEmpty(type)) {
                if (TextUtils.equals(type, "设置")) {
                    settingView = new SettingView(context, manager);
                    contentLayout.addView(settingView);
                } else if (TextUtils.equals(type, "软件更新")) {
                    upgradView = new UpgradView(context);
                    contentLayout.addView(upgradView);
                } else if (TextUtils.equals(type, "软件优化")) {
                    LogUtil.i("进行优化中 .. ");
                    optimizationView = (OptimizationView) LayoutInflater.from(context).inflate(R.layout.layout_optimization, contentLayout, false);
                    contentLayout.addView(optimizationView);
                    optimizationView.startOptimize();
                    // The optimization page removes the auto-hide message, so the controller stays
                    // up while startOptimize runs.
                    hideHandler.removeMessages(1);
                }
            }
        }
    }


    // Hides the settings after a period without input
    Handler hideHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                // Also checks that the manager still shows "settingController", so a stale message
                // hides nothing else.
                if (msg.what == 1 && getControllerManager().isShowing("settingController")) {
                    LogUtil.i(TAG, "hide  isShowing() = " + isShowing() + "  isshowing " + getControllerManager().isShowing("settingController"));
                    getControllerManager().hide();
                }

            }
        }

    };

    @Override
    public void onHide() {
        LogUtil.i(TAG, "setting hide");
        if (hideHandler != null) {
            hideHandler.removeMessages(1);
        }
    }

    @Override
    public void onDetach() {

    }

    public boolean isSettingShown() {
        if (settingView != null) {
            return settingView.isChildShowing();
        }
        return false;
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        if (contentLayout == null) {
            return super.handleKeyEvent(event);
        }
        int action = event.getAction();
        int keycode = event.getKeyCode();
        if (keycode == KeyEvent.KEYCODE_BACK) {
            if (action != KeyEvent.ACTION_DOWN) {
                // Back key-ups are consumed without action, so only the down press acts.
                return true;
            }
            if (devicesLayout.getVisibility() == View.VISIBLE) {
                devicesLayout.setVisibility(View.GONE);
                pressCount = 0;
                hideHandler.removeMessages(1);
                hideHandler.sendEmptyMessageDelayed(1, 10 * 1000);
                return true;
            }
            if (settingView != null) {
                if (settingView.isChildShowing()) {
                    hideHandler.removeMessages(1);
                    hideHandler.sendEmptyMessageDelayed(1, 10 * 1000);
                    settingView.hideChild();
                    return true;
                }
            }
            hideSettings();
            return true;
        } else {
            hideHandler.removeMessages(1);
            // Pressing MENU three times on the upgrade page shows the device info
            if (TextUtils.equals(this.type, "软件更新") && keycode == KeyEvent.KEYCODE_MENU) {
                if (action != KeyEvent.ACTION_DOWN) {
                    // Key-ups post the timer again only while the count is under 3. The first down
                    // makes 1 and posts it; the third down makes 3 and shows the panel, which then
                    // has no timeout.
                    if (this.pressCount < 3) {
                        hideHandler.sendEmptyMessageDelayed(1, 10 * 1000);
                    }
                    return true;
                }
                ++this.pressCount;
                if (this.pressCount >= 3) {
                    this.devicesLayout.setVisibility(View.VISIBLE);
                    return true;
                }
                hideHandler.sendEmptyMessageDelayed(1, 10 * 1000);
                return true;
            }
            hideHandler.sendEmptyMessageDelayed(1, 10 * 1000);
            // Other keys post the timer again and go to the content frame's onKeyDown.
            return contentLayout.onKeyDown(keycode, event);
        }

    }

    @Override
    public boolean handleTouchEvent(MotionEvent e) {
        LogUtil.i(TAG, "dispatchTouchEvent");
        // Any touch restarts the 10 s timer before normal handling.
        hideHandler.removeMessages(1);
        hideHandler.sendEmptyMessageDelayed(1, 10 * 1000);
        return super.handleTouchEvent(e);
    }

    private void hideSettings() {
        // Clears the timer first, then asks the manager to hide.
        onHide();
        getControllerManager().hide();
    }


}
