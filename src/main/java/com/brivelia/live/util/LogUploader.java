/*
 * Keeps one recorder per process. getInstance or create builds it and points logFile at logcat.txt
 * in the app's files dir. start launches a logcat process that writes there and schedules stopTask
 * on HttpExecutor to end it after stopTime ms; stop cancels that task and kills the process.
 * upload runs on a ThreadUtil worker: it joins the extra text from SoManagerBridge with the file
 * contents, posts the result as plain text with the URL-encoded description, and reports through
 * the callback on that worker thread.
 */
package com.brivelia.live.util;

import android.content.Context;

import com.brivelia.dev.common.http.HttpExecutor;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.ThreadUtil;
import com.brivelia.player.parse.SoManagerBridge;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Records the system log (logcat) into a file for a while after the start, and uploads that file
 * with a problem description to the log server, which answers {"ticket": name}.
 */
public class LogUploader {
    private static final String TAG = "LogUploader";
    private static LogUploader instance;
    /**
     * Static and shared by every caller; it stays null until setup runs, and start and upload both
     * depend on it.
     */
    private static File logFile;

    /**
     * Delay in ms before the scheduled stop; it stays 0 until create sets it.
     */
    private int stopTime;
    private Process process;

    public interface UploadCallback {
        void onSuccess(String ticketName);

        void onFailure(String failReason);
    }

    /**
     * A single fixed instance, so stop can remove exactly the task that start posted.
     */
    private final Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    public static void setup(Context context) {
        logFile = new File(context.getFilesDir(), "logcat.txt");
    }

    public static synchronized LogUploader getInstance(Context context) {
        if (instance == null) {
            instance = new LogUploader();
            // A path set by an earlier setup call is kept; this only fills in a missing one.
            if (logFile == null) {
                setup(context);
            }
        }
        return instance;
    }

    /** The recorder that stops stopTime ms after start. */
    public static LogUploader create(Context context, int stopTime) {
        LogUploader uploader = getInstance(context);
        uploader.stopTime = stopTime;
        return uploader;
    }

    public synchronized void start() {
        // Ends any recording already running along with its pending stop, so repeated starts never
        // leave two logcat processes.
        stop();
        try {
            // -v time prefixes each line with its timestamp, and -f makes logcat write the file
            // itself rather than its process output.
            process = new ProcessBuilder("logcat", "-v", "time", "-f", logFile.getPath()).start();
            HttpExecutor.postTask(stopTask, stopTime);
        } catch (Exception e) {
            LogUtil.e(TAG, "logcat: " + e);
        }
    }

    public synchronized void stop() {
        HttpExecutor.removeTask(stopTask);
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    public void upload(final String problemDesc, final UploadCallback callback) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder text = new StringBuilder();
                    String extra = SoManagerBridge.getExtraLogInfo();
                    if (extra != null) {
                        text.append(extra).append('\n');
                    }
                    if (logFile.exists()) {
                        FileInputStream in = new FileInputStream(logFile);
                        // The buffer is sized to the file's length at this moment; n is what read
                        // actually returned, clamped so a -1 end-of-file result yields an empty
                        // string.
                        byte[] bytes = new byte[(int) logFile.length()];
                        int n = in.read(bytes);
                        in.close();
                        text.append(new String(bytes, 0, Math.max(n, 0), "UTF-8"));
                    }
                    Request request = new Request.Builder()
                            .url(SoManagerBridge.getLogBaseUrl() + "/log/upload?desc=" + URLEncoder.encode(problemDesc, "UTF-8"))
                            .post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), text.toString()))
                            .build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    String body = response.body().string();
                    // optString gives an empty name when the JSON lacks the field; a 2xx body that
                    // isn't JSON throws and ends in onFailure.
                    if (response.isSuccessful()) {
                        callback.onSuccess(new JSONObject(body).optString("ticket"));
                    } else {
                        callback.onFailure("HTTP " + response.code());
                    }
                } catch (Exception e) {
                    // Any exception, whether from the file read, the network or the JSON parse, is
                    // reported as its toString text.
                    callback.onFailure(e.toString());
                }
            }
        });
    }
}
