/*
 * Two Context-based helpers: one lists the package name of every app the package manager reports
 * as installed, the other reads a bundled asset into a UTF-8 string in 4 KB chunks.
 */
package com.brivelia.live.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.brivelia.dev.common.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class AppListUtil {

    /** The package names of the installed apps. */
    public static ArrayList<String> getInstalledPackages(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            list.add(info.packageName);
        }
        return list;
    }

    /** The text of an asset; null if it can't be read. */
    public static String readFile(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int len;
            // read returns -1 at the end of the asset; each pass copies only the len bytes it
            // actually read.
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            in.close();
            // The text is decoded only after all bytes are gathered, so a multi-byte character
            // split across two chunks still decodes whole; any exception gives null.
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.e("AppListUtil", "readFile " + name + ": " + e);
            return null;
        }
    }
}
