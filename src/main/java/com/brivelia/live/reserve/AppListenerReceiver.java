package com.brivelia.live.reserve;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivelia.live.exit.ExitDialog;
import com.brivelia.live.popupad.PopupAdManager;

/**
 * Registered for apps installed and removed (VstLiveActivity.registerPackageReceiver): it clears
 * the lists of installed apps that the exit dialog and the popup ad keep, so each reads the list
 * again when it next needs it.
 */
public class AppListenerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ExitDialog.clearInstalledCache();
        PopupAdManager.clearAppList();
    }
}
