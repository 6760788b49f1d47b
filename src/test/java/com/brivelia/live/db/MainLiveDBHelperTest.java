package com.brivelia.live.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivelia.live.epg.EpgManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainLiveDBHelperTest {

    @Test
    public void theServedDatabaseBecomesTypesAndChannelsWithTheirSourcesAndFlags() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EpgManagerTest.startEngine(context);
        MainLiveDBHelper db = MainLiveDBHelper.getInstance(context);
        assertTrue(db.init());
        ArrayList<LiveChannel> channels = db.getLocalChannels();
        ArrayList<LiveType> types = db.getChannelTypes();
        db.close();

        StringBuilder names = new StringBuilder();
        for (LiveType type : types) {
            names.append(type.source).append('/').append(type.name).append(' ');
        }
        assertEquals("频道/央视 频道/卫视 频道/地方 频道/体育 频道/购物 ", names.toString());
        assertEquals(10, channels.size());

        LiveChannel cctv1 = find(channels, "10001");
        assertEquals("CCTV-1 综合", cctv1.name);
        assertEquals(1, cctv1.number);
        assertEquals("频道", cctv1.source);
        assertEquals(3, cctv1.urls.length);
        assertEquals("vst://10001/1", cctv1.urls[0]);
        assertEquals(2, cctv1.tsUrls.length);
        assertTrue(cctv1.hasEpg && cctv1.hasPlayback);
        assertTrue(cctv1.types.contains(new LiveType("频道", "央视", "央视")));
        assertTrue(cctv1.types.contains(new LiveType("频道", "C", "C")));

        LiveChannel news = find(channels, "10004");
        assertNull(news.tsUrls);
        assertTrue(news.hasEpg);
        assertFalse(news.hasPlayback);
        assertTrue(find(channels, "10009").hideInAll);
        assertEquals(1, find(channels, "10010").shop);

        // a restart asks again; the server has nothing newer and the kept database serves
        assertTrue(db.init());
        assertEquals(10, db.getLocalChannels().size());
        db.close();
    }

    private static LiveChannel find(ArrayList<LiveChannel> channels, String vid) {
        for (LiveChannel channel : channels) {
            if (vid.equals(channel.vid)) {
                return channel;
            }
        }
        throw new AssertionError("no channel " + vid);
    }
}
