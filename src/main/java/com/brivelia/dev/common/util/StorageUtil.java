/*
 * Chooses a storage directory: a "VST" folder on external storage when storage is mounted and the
 * folder can be created, otherwise the app cache directory. It also closes streams without passing
 * errors on. FileHelper relies on both.
 */
package com.brivelia.dev.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;

/**
 * Description 存储相关
 */
public class StorageUtil {
    /**
     * Returns an absolute path and never null; it throws IllegalArgumentException only when the
     * cache directory is missing and cannot be created.
     */
    public static String getStorageDir(Context context) {
        String storagePath = null;
        String status = Environment.getExternalStorageState();
        // If the external folder cannot be created, control falls through to the cache directory
        // instead of failing.
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            File dir = Environment.getExternalStorageDirectory();
            File file = new File(dir, "VST");
            if (!file.exists()) {
                file.mkdirs();
            }
            if (file.exists()) {
                storagePath = file.getAbsolutePath();
                StorageUtil.chmodFile(file);
                return storagePath;
            }
        }

        File cacheDir = context.getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        if (!cacheDir.exists()) {
            throw new IllegalArgumentException("您的设备不支持缓存目录的创建，会影响你的使用体验！！！");
        }
        storagePath = cacheDir.getAbsolutePath();

        return storagePath;
    }

    public static void chmodFile(File data) {
        StorageUtil.chmod777(data.getAbsolutePath());
    }

    public static void chmod777(String path) {
        StorageUtil.chmod(path, "777");
    }

    public static void chmod(String path, String mode) {
        try {
            String command = "chmod -R " + mode + " " + path;
            Runtime.getRuntime().exec(command);
        } catch (Exception ex) {

        }
    }


    /**
     * Null is ignored, and any Throwable from close is printed rather than rethrown, so this can
     * run in finally blocks without hiding an earlier exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
