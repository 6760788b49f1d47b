/*
 * Static helpers that read the app's package info, hand out its preference, cache and files
 * directories, build the intent that installs a downloaded apk, and check the network type and
 * gzip headers.
 */
package com.brivelia.dev.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.Closeable;
import java.io.File;

/**
 * Small helpers about the app's package, its files and the device.
 */
public class Utils {

    public static Drawable getLocalDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static int getVersionCode(Context context) {
        try {
            // Any failure to find this app's own package yields -1, which callers can treat as
            // unknown.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static String getVesionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The version name falls back to an empty string instead of null.
            return "";
        }
    }

    /** The distribution channel this build was made for. */
    public static String getUmengChannel(Context context) {
        return ChannelUtil.getChannel(context, "live_91vst");
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Where downloads (the upgrade apk) are kept until installed; the file provider shares it. */
    public static File getTempDir(Context context) {
        return context.getCacheDir();
    }

    /** The app's own lasting files. */
    public static File setupFinalRootDir(Context context) {
        File dir = context.getFilesDir();
        // The result of mkdirs is ignored; the directory is returned whether or not it already
        // existed.
        dir.mkdirs();
        return dir;
    }

    public static Intent getInstallIntent(File apk, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".fileprovider", so it must match the provider
        // the manifest declares, or getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk),
                "application/vnd.android.package-archive");
        // NEW_TASK allows starting from a non-activity context, and the read grant lets the
        // installer open the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static boolean isMobileNet(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the result is false, the same as for Wi-Fi or Ethernet.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** True when the bytes start with the gzip magic number 1f 8b. */
    public static boolean isGZIPInputStream(byte[] header) {
        // Bytes are signed in Java, so each is masked with 0xff; without the mask 0x8b reads as
        // -117 and never matches.
        return header != null && header.length >= 2 && (header[0] & 0xff) == 0x1f && (header[1] & 0xff) == 0x8b;
    }

    public static void closeIO(Closeable closeable) {
        StorageUtil.closeQuietly(closeable);
    }
}
