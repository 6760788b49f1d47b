/*
 * Builds the target file as packageName + ".apk" in the temp dir and downloads url into it through
 * OkHttpManager, which reports back on the thread that runs this task. Each progress percent goes
 * straight to the progress bar, if there is one. On completion the install intent is handed to
 * HttpExecutor, and then the listener, if set, is called without waiting for that runnable. A
 * failed download is only logged, and the listener never hears of it.
 */
package com.brivelia.live.util;

import android.content.Context;
import android.widget.ProgressBar;

import com.brivelia.dev.common.http.HttpExecutor;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.Utils;
import com.brivelia.net.OkHttpManager;

import java.io.File;

/**
 * Downloads a recommended app's apk into the temp dir, showing the percent on the progress bar,
 * then hands it to the installer. Run it on a worker thread; the listener is told on that thread.
 */
public class AppDownloadTask implements Runnable {
    private static final String TAG = "AppDownloadTask";

    private Context context;
    private String url;
    private ProgressBar progressBar;
    private String packageName;
    private DownloadListener listener;

    public interface DownloadListener {
        /** The apk is downloaded and the installer started. */
        void onDownloadFinished();
    }

    public AppDownloadTask(Context context, String url, ProgressBar progressBar, String packageName, String iconUrl) {
        this.context = context;
        this.url = url;
        this.progressBar = progressBar;
        this.packageName = packageName;
    }

    /**
     * Returns this so the call can be chained onto the constructor before the task is run.
     */
    public AppDownloadTask setDownloadListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void run() {
        // The file is named after the package, so a second download of the same app writes over
        // the first.
        final File apk = new File(Utils.getTempDir(context), packageName + ".apk");
        OkHttpManager.getInstance(context).downloadFile(url, apk.getPath(), new com.brivelia.net.DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
                // The bar is optional; percents arrive as 0..100, computed in
                // OkHttpManager.downloadFile.
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
            }

            @Override
            public void onComplete(String path) {
                HttpExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An error starting the installer is caught and printed inside this
                            // runnable and never reaches the listener.
                            context.startActivity(Utils.getInstallIntent(apk, context));
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                });
                if (listener != null) {
                    listener.onDownloadFinished();
                }
            }

            @Override
            public void onFailure() {
                // Only logged: DownloadListener here has no failure callback, so a caller waiting
                // on onDownloadFinished hears nothing.
                LogUtil.e(TAG, "download failed: " + url);
            }
        });
    }
}
