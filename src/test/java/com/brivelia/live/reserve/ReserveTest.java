package com.brivelia.live.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Reserving a future programme from the guide: the dialog, the conflict, cancelling and the
 * reminder at its start. The listener does what LiveControllerManager.onChangeLiveEpg does.
 */
@RunWith(RobolectricTestRunner.class)
public class ReserveTest {
    private static final long SERVER_AHEAD_MS = 90 * 1000L;
    /** The device and server clocks are read one after the other. */
    private static final double CLOCK_READS_MS = 5;

    private Activity activity;
    private ShadowAlarmManager alarms;
    private final boolean[] dismissed = {false};

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // the server's clock runs ahead of this device's
        activity.getSharedPreferences("extra", Context.MODE_PRIVATE).edit().putLong("deltaTime", SERVER_AHEAD_MS).commit();
    }

    /** Opens the dialog as the guide does for a programme that has not started, and presses OK. */
    private void reserveFromGuide(ReserveItem reserve) {
        boolean reserved = ReserveManager.isReserved(activity, reserve);
        ReserveItem item = !reserved ? ReserveManager.findConflict(activity, reserve) : null;
        ReserveManager.showReserveDialog(activity, reserved, reserve, item, new ReserveListener() {
            @Override
            public void onCancelReserve(ReserveItem reserve) {
                reserve.cancel(activity);
            }

            @Override
            public void onReserve(ReserveItem reserve, ReserveItem item) {
                if (item == null) {
                    reserve.save(activity);
                } else {
                    ReserveManager.removeReserve(activity, item);
                    item.cancel(activity);
                    reserve.save(activity);
                }
            }

            @Override
            public void onDismiss() {
                dismissed[0] = true;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reservedProgrammeRemindsAndOpensItsChannelAtItsStart() {
        long start = (System.currentTimeMillis() + 3600 * 1000L) / 1000L;
        ReserveItem news = new ReserveItem(10003, start, "新闻频道", "新闻联播");
        reserveFromGuide(news);

        assertTrue(dismissed[0]);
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

    @Test
    public void aReservationAtTheSameTimeGivesWayAndCancellingTakesTheReminderAway() {
        long start = (System.currentTimeMillis() + 7200 * 1000L) / 1000L;
        ReserveItem sports = new ReserveItem(10002, start, "体育频道", "赛事直播");
        ReserveItem movie = new ReserveItem(10004, start, "电影频道", "午夜影院");
        ReserveItem later = new ReserveItem(10004, start + 1800, "电影频道", "经典影片");
        reserveFromGuide(sports);
        reserveFromGuide(later);

        assertNull(ReserveManager.findConflict(activity, new ReserveItem(10001, start + 60, "综合频道", "午间新闻")));
        assertEquals("赛事直播", ReserveManager.findConflict(activity, movie).title);
        reserveFromGuide(movie);
        assertFalse(ReserveManager.isReserved(activity, sports));
        assertTrue(ReserveManager.isReserved(activity, movie));
        assertEquals(2, alarms.getScheduledAlarms().size());

        // the guide offers to cancel a reserved programme
        reserveFromGuide(movie);
        assertFalse(ReserveManager.isReserved(activity, movie));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals((start + 1800) * 1000L - SERVER_AHEAD_MS, alarms.peekNextScheduledAlarm().getTriggerAtMs(), CLOCK_READS_MS);
        assertNull(ReserveManager.findConflict(activity, sports));
    }
}
