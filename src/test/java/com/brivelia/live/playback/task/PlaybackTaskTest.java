/*
 * Checks PlaybackTask, which runs on a worker thread to turn a programme's playback URL into a
 * HuiboController, posts the result to a handler, and stores it in the shared map keyed by
 * programme. A local HTTP server answers .m3u8 paths with a three-entry playlist, other paths with
 * plain text, and paths containing "none" with 404. resolve joins the worker before idling the
 * main looper, so exactly one posted result is there to read.
 */
package com.brivelia.live.playback.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.brivelia.live.db.Epg;
import com.brivelia.live.huibo.core.HuiboController;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTaskTest {
    /**
     * Created in the test and stopped after it; stop(0) closes at once without waiting on open
     * exchanges.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    private HuiboController resolve(String path, ArrayMap<Epg, HuiboController> map) throws Exception {
        Epg epg = new Epg();
        epg.vid = "101";
        // The programme runs from 3600000 to 5400000 ms, which is 30 minutes.
        epg.startTime = 3600000;
        epg.endTime = 5400000;
        epg.playbackUrl = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        List<Object> posted = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every message must carry code 23; a null obj still counts as the one result,
                // which is how a failed resolve shows up.
                assertEquals(23, msg.what);
                posted.add(msg.obj);
            }
        };
        Thread worker = new Thread(new PlaybackTask(epg, map, handler));
        worker.start();
        // Joining first ensures the worker's post is already queued when the looper is idled.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, posted.size());
        return (HuiboController) posted.get(0);
    }

    @Test
    public void aProgrammeBecomesItsPartsInOrder() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The playlist has a relative entry, a root-relative entry and an absolute one,
            // lasting 600.5, 1200 and 0.5 seconds.
            byte[] body = (path.endsWith(".m3u8")
                    ? "#EXTM3U\n#EXTINF:600.5,\npart1.ts\n#EXTINF:1200,\n/back/part2.ts\n#EXTINF:0.5,\nhttp://127.0.0.1:9/p3.ts\n#EXT-X-ENDLIST\n"
                    : "not a playlist").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.contains("none") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        ArrayMap<Epg, HuiboController> map = new ArrayMap<>();

        HuiboController huibo = resolve("/back/101/list.m3u8", map);
        assertEquals(base + "/back/101/part1.ts", huibo.getPlayUrl());
        assertEquals(base + "/back/part2.ts", huibo.nextUrl());
        assertEquals("http://127.0.0.1:9/p3.ts", huibo.nextUrl());
        assertNull(huibo.nextUrl());
        // The lengths add up to 600.5 + 1200 + 0.5 = 1801 s, or 1801000 ms, and no player is
        // needed to get the total.
        assertEquals(1801000, huibo.getDuration(null));
        assertSame(huibo, map.valueAt(0)); // kept for the programme's next pick, which resets it
        // reset goes back to the first part, so the programme's next pick starts from the
        // beginning.
        huibo.reset();
        assertEquals(base + "/back/101/part1.ts", huibo.getPlayUrl());

        // A body that isn't a playlist is played as one stream with its query kept, and its
        // duration is the programme's end minus its start: 5400000 − 3600000 = 1800000.
        huibo = resolve("/back/101.ts?start=3600&end=5400", map); // the stream itself
        assertEquals(base + "/back/101.ts?start=3600&end=5400", huibo.getPlayUrl());
        assertNull(huibo.nextUrl());
        assertEquals(1800000, huibo.getDuration(null));

        map.clear();
        // On 404 the task posts null and adds nothing to the cleared map.
        assertNull(resolve("/back/none.ts", map)); // the manager tells the user and goes back to live
        assertEquals(0, map.size());
    }
}
