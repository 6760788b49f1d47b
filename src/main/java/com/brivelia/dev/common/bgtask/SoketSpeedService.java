/*
 * Samples the bytes this app has received from TrafficStats once a second on a main-thread Handler
 * and broadcasts the difference in KB to its own package only. The first sample just sets the
 * baseline, so the first broadcast reports 0.
 */
package com.brivelia.dev.common.bgtask;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;

/**
 * Measures the app's download speed once a second and broadcasts it in KB/s ("SPEED") to the live
 * screen, which shows it while a channel loads.
 */
public class SoketSpeedService extends Service {
    public static final String ACTION_SPEED_CHANGED = "live.intent.action.Speed_Changed_BROADCAST";

    private final Handler mHandler = new Handler();
    /**
     * -1 until the first reading.
     */
    private long mLastBytes = -1;

    private final Runnable mMeasure = new Runnable() {
        @Override
        public void run() {
            long bytes = TrafficStats.getUidRxBytes(Process.myUid());
            // A negative count means the figure is unavailable: nothing is sent, but sampling goes
            // on.
            if (bytes >= 0) {
                // Example: 5,242,880 bytes, then 6,291,456 a second later, gives 1,048,576 / 1024
                // = 1024 KB/s.
                int speed = mLastBytes < 0 ? 0 : (int) ((bytes - mLastBytes) / 1024);
                mLastBytes = bytes;
                Intent intent = new Intent(ACTION_SPEED_CHANGED);
                intent.setPackage(getPackageName());
                intent.putExtra("SPEED", speed);
                sendBroadcast(intent);
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first keeps a single loop running, however many times the service is started.
        mHandler.removeCallbacks(mMeasure);
        mHandler.post(mMeasure);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mMeasure);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
