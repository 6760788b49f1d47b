package com.brivelia.live.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.dev.common.time.ServerTime;
import com.brivelia.live.db.Epg;
import com.brivelia.live.db.LiveChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EpgManagerTest {

    /** Loads the engine from the live server's configuration, as the activity does at start. */
    public static void startEngine(Context context) throws InterruptedException {
        if (SoManagerUtil.sSoManObj == null) {
            SoManagerUtil.startSoServer(context, null);
        }
        for (int i = 0; i < 500 && SoManagerUtil.sSoManObj == null; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void aChannelsEpgForADayComesFromTheEngineAndIsAnnounced() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        startEngine(context);
        final ArrayList<Message> messages = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        dayFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String today = dayFormat.format(new Date(ServerTime.getTime(context)));
        long dayStart = dayFormat.parse(today).getTime();
        LiveChannel cctv1 = new LiveChannel();
        cctv1.vid = "10001";
        LiveChannel news = new LiveChannel();
        news.vid = "10004";

        EpgManager epgs = EpgManager.getInstance(context, handler);
        assertNull(epgs.getEpgsByDate(cctv1, today));
        epgs.createRequestTask(cctv1, today).run();
        epgs.createRequestTask(news, today).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(32, messages.get(0).what);
        assertSame(cctv1, messages.get(0).obj);
        assertEquals(Integer.parseInt(today), messages.get(0).arg1);
        ArrayList<Epg> day = epgs.getEpgsByDate(cctv1, today);
        assertEquals(dayStart, day.get(0).startTime);
        assertEquals(dayStart + 24 * 3600 * 1000L, day.get(day.size() - 1).endTime);
        for (int i = 0; i + 1 < day.size(); i++) {
            assertEquals(day.get(i).endTime, day.get(i + 1).startTime);
        }
        Epg current = epgs.peekCurrentEpg(cctv1);
        assertEquals(0, current.getTimeState(ServerTime.getTime(context)));
        Epg next = epgs.peekNextEpg(cctv1);
        assertTrue(next == null || next.startTime == current.endTime);
        // programmes of a channel with playback can be played back; of one without, not
        assertNotNull(day.get(0).playbackUrl);
        for (Epg epg : epgs.getEpgsByDate(news, today)) {
            assertNull(epg.playbackUrl);
        }
    }
}
