package com.brivelia.dev.common.bgtask;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.brivelia.dev.common.update.UpgradeTask;
import com.brivelia.dev.common.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app's background tasks while the live screen is up: each on a worker thread at once and
 * again every getPeriodTime() ms, until the service stops. The start's extras reach each task.
 */
public class BackupService extends Service {
    private final Handler mHandler = new Handler();
    private final List<BackgroundTask> mTasks = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mTasks.add(new UpgradeTask(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mHandler.removeCallbacksAndMessages(null);
        for (BackgroundTask task : mTasks) {
            if (intent != null) {
                task.addBundle(intent.getExtras());
            }
            schedule(task, 0);
        }
        return START_NOT_STICKY;
    }

    private void schedule(final BackgroundTask task, long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.execute(task);
                schedule(task, task.getPeriodTime());
            }
        }, delay);
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
