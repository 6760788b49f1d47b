package com.brivelia.live.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.dev.common.prefs.PrefUtil;
import com.brivelia.live.base.TestLiveApplication;
import com.brivelia.live.config.DomainConfig;
import com.brivelia.live.epg.EpgManagerTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.URL;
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

        // a restart asks again; the server has nothing newer and the kept database serves, also to
        // a look-up by number meanwhile
        assertTrue(db.init());
        assertEquals("10001", MainLiveDBHelper.getLiveIdByNum(context, 1));
        assertEquals(10, db.getLocalChannels().size());
        db.close();
    }

    @Test
    public void aDatabaseSentInChunksIsTakenAndADroppedDownloadKeepsTheLastOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(MainLiveDBHelper.class, "sInstance", null); // a new device
        byte[] served = new URL(TestLiveApplication.server() + "/list.vst").openStream().readAllBytes();
        String[] answer = {"none"}; // none; the database in chunks; half of it, then the line drops
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.vst", exchange -> {
            if (answer[0].equals("none")) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, answer[0].equals("chunks") ? 0 : served.length);
                exchange.getResponseBody().write(served, 0, answer[0].equals("chunks") ? served.length : served.length / 2);
            }
            exchange.close();
        });
        server.start();
        // the start's look-up of the domains done, the live domain is this server, and no engine names another
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("live").stream().noneMatch(l -> l.msg.contains("BASE_LIVE_URL")); i++) {
            Thread.sleep(20);
        }
        PrefUtil.putString("s_live", "http://127.0.0.1:" + server.getAddress().getPort());
        PrefUtil.putString("s_config", "http://127.0.0.1:" + server.getAddress().getPort() + "/domain.json");
        DomainConfig.updateDomains(null);
        SoManagerUtil.stopSoServer();
        MainLiveDBHelper db = MainLiveDBHelper.getInstance(context);
        try {
            assertFalse(db.init());
            answer[0] = "chunks";
            assertTrue(db.init());
            assertEquals(10, db.getLocalChannels().size());
            db.close();
            answer[0] = "half";
            assertTrue(db.init());
            assertEquals(10, db.getLocalChannels().size());
            db.close();
        } finally {
            server.stop(0);
        }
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
