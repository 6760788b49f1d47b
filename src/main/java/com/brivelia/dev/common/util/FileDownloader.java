/*
 * Runs downloads into the app's temp directory and passes OkHttpManager's listener events on
 * through a simpler DownloadCallback. It also has helpers to create, test, read and overwrite
 * files. download checks its arguments and connectivity on the caller's thread, then hands the
 * network call to ThreadUtil. Callback methods fire on whatever thread the listener reports on.
 * The file helpers work apart from the download path and rely on Utils for directories and for
 * closing streams.
 */
package com.brivelia.dev.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brivelia.dev.common.http.NetworkChecker;
import com.brivelia.net.DownloadListener;
import com.brivelia.net.OkHttpManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDownloader {
    /**
     * Every call site checks for a null callback, so passing null runs the download with no
     * notifications.
     */
    public interface DownloadCallback {
        void onStart();

        void onProgress(long current, long count);

        void onError(String msg);

        void onFinish();
    }

    public static boolean ready;


    public static void download(final Context context, final String url, final String fileName, final DownloadCallback callback) {

        // Bad arguments return silently with no callback, unlike the offline case below, which
        // calls onError.
        if (context == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            return;
        }

        if (!NetworkChecker.isConnected(context)) {
            if (callback != null) {
                callback.onError("网络无法连接");
            }
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(Utils.getTempDir(context), fileName);
                OkHttpManager.getInstance(context).downloadFile(url, file.getPath(), new DownloadListener() {
                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (callback != null) {
                            callback.onProgress(progress, 100L);
                        }
                    }

                    @Override
                    public void onComplete(String path) {
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (callback != null) {
                            callback.onError("");
                        }
                    }
                });
            }
        });
    }

    /**
     * Creates the file under Utils.setupFinalRootDir(context) if it is absent and returns it only
     * if it exists afterwards; an exception or a failed creation returns null.
     */
    public static File createFile(Context context, String fileName) {
        try {
            File file = new File(Utils.setupFinalRootDir(context), fileName);
            if (!fileExists(file)) {
                file.createNewFile();
            }
            if (fileExists(file)) {
                Log.d("zip", "SdCardFile file is create");
                return file;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean fileExists(File file) {
        if (file != null && file.exists()) {
            return true;
        }
        return false;
    }


    /**
     * 读取文件
     *
     * @param file
     */
    public static String readFileToString(File file) {
        // A missing file or a failed read returns null. The bytes are decoded with the platform
        // default charset by ByteArrayOutputStream.toString.
        if (!file.exists()) {
            return null;
        }

        String data = null;
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            byte[] buf = new byte[1024];
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            int read;
            while ((read = stream.read(buf, 0, buf.length)) != -1) {
                sb.write(buf, 0, read);
            }
            data = sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utils.closeIO(stream);
        }

        if (data == null) return null;

        return data.toString();
    }


    /**
     * 保存文件
     * @param content
     * @param file
     */
    public static void writeStringToFile(String content, File file) {
        // Null or empty content returns before the file is touched, so an existing file keeps its
        // old contents. Otherwise the file is deleted, recreated and written with the default
        // charset, and any exception is only printed.
        if (TextUtils.isEmpty(content)) return;

        FileOutputStream stream = null;
        try {
            if (file.exists())//文件是否存在
            {
                file.delete();//清除
            }
            file.createNewFile();
            stream = new FileOutputStream(file);
            stream.write(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.closeIO(stream);
        }
    }
}
