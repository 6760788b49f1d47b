package com.brivelia.live.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The reminder at the start of a reserved programme; VstLiveActivityTest reserves, replaces and
 * cancels from the guide.
 */
@RunWith(RobolectricTestRunner.class)
public class ReserveTest {
    private static final long SERVER_AHEAD_MS = 90 * 1000L;
    /** The device and server clocks are read one after the other. */
    private static final double CLOCK_READS_MS = 1000;

    @Test
    public void reservedProgrammeRemindsAndOpensItsChannelAtItsStart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // the server's clock runs ahead of this device's
        activity.getSharedPreferences("extra", Context.MODE_PRIVATE).edit().putLong("deltaTime", SERVER_AHEAD_MS).commit();
        long start = (System.currentTimeMillis() + 3600 * 1000L) / 1000L;
        ReserveItem news = new ReserveItem(10003, start, "新闻频道", "新闻联播");
        news.save(activity);

        assertTrue(ReserveManager.isReserved(activity, news));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(start * 1000L - SERVER_AHEAD_MS, alarm.getTriggerAtMs(), CLOCK_READS_MS);

        // the system hands the alarm's broadcast to the receiver the manifest declares
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(1, activity.getPackageManager().queryBroadcastReceivers(reminder, 0).size());
        new ReserveReceiver().onReceive(activity, reminder);
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.brivelia.live.VstLiveActivity", play.getComponent().getClassName());
        assertEquals("10003", play.getStringExtra("vid"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("新闻联播"));
        assertFalse(ReserveManager.isReserved(activity, news));
    }
}
