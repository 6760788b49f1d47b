package com.brivelia.dev.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    private static NetworkInfo active(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /** A network is up and passes data. */
    public static boolean isConnected(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    /** A network is there, connected or about to be. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isAvailable();
    }
}
