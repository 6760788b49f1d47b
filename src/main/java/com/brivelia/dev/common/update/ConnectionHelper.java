/*
 * Tells whether the active network holds traffic behind a captive-portal sign-in, judged from its
 * capabilities.
 */
package com.brivelia.dev.common.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

public class ConnectionHelper {

    /** The network stops at a sign-in page (a captive portal) before it lets data through. */
    public static boolean needsLogin(Context context) {
        // getActiveNetwork needs API 23, so older systems always answer false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        // No active network, or no capabilities for it, also answers false.
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
    }
}
