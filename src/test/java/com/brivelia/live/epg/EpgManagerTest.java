/*
 * Checks that EpgManager fetches one channel's guide for one day, announces it to the caller's
 * handler, and then serves that day's list along with the current and next programme. The server
 * clock is shifted through the "deltaTime" preference before the day string is computed, so
 * ServerTime and the requested day agree. startEngine has to run first because the guide is
 * expected to come from the engine.
 */
package com.brivelia.live.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.dev.common.util.Utils;
import com.brivelia.live.db.Epg;
import com.brivelia.live.db.LiveChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EpgManagerTest {

    /** Loads the engine from the live server's configuration, as the activity does at start. */
    public static void startEngine(Context context) throws InterruptedException {
        // Starts the server only when no engine object exists yet, so later calls in the same
        // process skip straight to the wait.
        if (SoManagerUtil.sSoManObj == null) {
            SoManagerUtil.startSoServer(context, null);
        }
        // Polls at most 500 times at 20 ms, about 10 seconds, for sSoManObj to appear; it returns
        // without failing if it never does, and the callers' assertions catch that.
        for (int i = 0; i < 500 && SoManagerUtil.sSoManObj == null; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void aChannelsEpgForADayComesFromTheEngineAndIsAnnounced() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        startEngine(context);
        final ArrayList<Message> messages = new ArrayList<Message>();
        // Each message is copied with Message.obtain because the looper recycles the original once
        // handleMessage returns.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        // the server's clock at noon, so that the day stays today
        Calendar noon = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        noon.set(Calendar.HOUR_OF_DAY, 12);
        // Stores the gap from the device clock to today's noon in that zone, so the server time
        // read back below lands mid-day and its date can't roll over during the run.
        Utils.getSharedPreferences(context, "extra").edit()
                .putLong("deltaTime", noon.getTimeInMillis() - System.currentTimeMillis()).commit();
        // Produces an eight-digit day string in the same zone as the shifted clock; the
        // announcement's arg1 must equal it parsed as an int.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        dayFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String today = dayFormat.format(new Date(ServerTime.getTime(context)));
        LiveChannel cctv1 = new LiveChannel();
        cctv1.vid = "10001";

        EpgManager epgs = EpgManager.getInstance(context, handler);
        // Nothing is cached for the channel and day before the request runs.
        assertNull(epgs.getEpgsByDate(cctv1, today));
        // The task runs on the test thread itself, and idling the main looper then delivers
        // whatever it posted to the handler.
        epgs.createRequestTask(cctv1, today).run();
        shadowOf(Looper.getMainLooper()).idle();

        // The first message must carry code 32, the very channel object that was passed in, and
        // the day as a number.
        assertEquals(32, messages.get(0).what);
        assertSame(cctv1, messages.get(0).obj);
        assertEquals(Integer.parseInt(today), messages.get(0).arg1);
        ArrayList<Epg> day = epgs.getEpgsByDate(cctv1, today);
        // programmes of a channel with playback can be played back
        assertNotNull(day.get(0).playbackUrl);
        // At server time the current programme's time state is 0, and the next programme starts
        // exactly where the current one ends.
        Epg current = epgs.peekCurrentEpg(cctv1);
        assertEquals(0, current.getTimeState(ServerTime.getTime(context)));
        assertEquals(current.endTime, epgs.peekNextEpg(cctv1).startTime);
    }
}
