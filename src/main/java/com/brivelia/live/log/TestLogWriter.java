/*
 * Keeps one writer per process that appends timestamped lines to a file under the app's files
 * directory, opening and closing the file on every write.
 */
package com.brivelia.live.log;

import android.content.Context;

import com.brivelia.dev.common.util.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends the lines of the source auto-test to test_log.txt in the app's files.
 */
public class TestLogWriter {
    private static TestLogWriter instance;
    private final File file;
    /**
     * Shared between calls but used only inside the synchronized write, so two formats never run
     * at once.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US);

    private TestLogWriter(Context context) {
        file = new File(context.getFilesDir(), "test_log.txt");
    }

    public static synchronized TestLogWriter getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to an activity.
            instance = new TestLogWriter(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void write(String line) {
        try {
            FileWriter writer = new FileWriter(file, true);
            writer.write(format.format(new Date()) + " " + line + "\n");
            writer.close();
        } catch (Exception e) {
            LogUtil.e("TestLogWriter", e.toString());
        }
    }
}
