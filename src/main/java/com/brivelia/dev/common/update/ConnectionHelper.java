package com.brivelia.dev.common.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.brivelia.dev.common.http.NetworkChecker;

public class ConnectionHelper {

    public static boolean isConnected(Context context) {
        return NetworkChecker.isConnected(context);
    }

    /** The network stops at a sign-in page (a captive portal) before it lets data through. */
    public static boolean needsLogin(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
    }
}
