package com.brivelia.live.reserve;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brivelia.dev.common.time.ServerTime;

/**
 * A reserved programme: its channel's vid and name, its title and its start in server seconds.
 * Saving it sets the reminder for its start; cancelling takes both away.
 */
public class ReserveItem {
    public int vid;
    public long startSec;
    public String channel;
    public String title;

    public ReserveItem(int vid, long startSec, String channel, String title) {
        this.vid = vid;
        this.startSec = startSec;
        this.channel = channel;
        this.title = title;
    }

    String key() {
        return vid + "_" + startSec;
    }

    public void save(Context context) {
        ReserveManager.addReserve(context, this);
        // The start is server time; the alarm runs on the device clock, within a minute of it.
        long start = startSec * 1000L - (ServerTime.getTime(context) - System.currentTimeMillis());
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .setWindow(AlarmManager.RTC_WAKEUP, start, 60 * 1000L, reminder(context));
    }

    public void cancel(Context context) {
        ReserveManager.removeReserve(context, this);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(reminder(context));
    }

    private PendingIntent reminder(Context context) {
        Intent intent = new Intent(context, ReserveReceiver.class).putExtra("vid", vid).putExtra("start", startSec)
                .putExtra("channel", channel).putExtra("title", title);
        return PendingIntent.getBroadcast(context, key().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
