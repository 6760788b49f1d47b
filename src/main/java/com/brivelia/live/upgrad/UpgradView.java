/*
 * On each attach the page registers for the upgrade broadcast, then runs an UpgradeTask on a
 * worker thread with automatic mode off. If the task broadcasts a newer version, the receiver
 * marks it found and opens the update dialog with the broadcast's extras. Once the task returns,
 * the UI thread shows the up-to-date text unless found was set. Detaching unregisters the
 * receiver.
 */
package com.brivelia.live.upgrad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.brivelia.autofitviews.TextView;
import com.brivelia.dev.common.http.HttpExecutor;
import com.brivelia.dev.common.update.UpdateDialog;
import com.brivelia.dev.common.update.UpgradeTask;
import com.brivelia.dev.common.util.ThreadUtil;
import com.brivelia.dev.common.util.Utils;

/**
 * The "软件更新" page: shows the version and runs UpgradeTask once, asking for no silent install;
 * the task's broadcast of a newer version opens the UpdateDialog.
 */
public class UpgradView extends LinearLayout {
    private final TextView stateView;
    /**
     * Set by the receiver and read by the UI-thread runnable; both run on the main thread.
     */
    private boolean found;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            found = true;
            stateView.setText("发现新版本");
            UpdateDialog dialog = new UpdateDialog(getContext());
            dialog.bindUpdateInfo(intent.getExtras());
            dialog.show();
        }
    };

    public UpgradView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView versionView = new TextView(context);
        versionView.setText("当前版本：" + Utils.getVesionName(context));
        versionView.setTextSize(30f);
        versionView.setTextColor(0xffffffff);
        addView(versionView);
        stateView = new TextView(context);
        stateView.setText("正在检查更新...");
        stateView.setTextSize(24f);
        stateView.setTextColor(0xffcccccc);
        addView(stateView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered before the task starts, so a broadcast sent while it runs is not missed.
        // Because it is not exported, it takes no broadcasts from other apps.
        getContext().registerReceiver(receiver, new IntentFilter(UpgradeTask.UPGRADE_BROCAST), Context.RECEIVER_NOT_EXPORTED);
        final UpgradeTask task = new UpgradeTask(getContext());
        Bundle bundle = new Bundle();
        bundle.putBoolean(UpgradeTask.AUTO, false);
        task.addBundle(bundle);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // run blocks this worker until the task is done, and then the result check is
                // posted back.
                task.run();
                HttpExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!found) {
                            stateView.setText("已是最新版本");
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Matches the registration made in onAttachedToWindow.
        getContext().unregisterReceiver(receiver);
    }
}
