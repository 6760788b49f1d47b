/*
 * Checks that HuiboController, given three part URLs and their lengths, turns a VideoView's
 * position within the current part into a position in the whole programme. It also checks that a
 * whole-programme seek becomes either a seek within the part or a message telling the caller to
 * switch parts. The shadow media player is given a 30-second duration for each URL so the player
 * can prepare them, and the main looper is idled or advanced so that preparing and playing take
 * effect.
 */
package com.brivelia.live.huibo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivelia.player.Media.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HuiboControllerTest {
    private static final String[] PARTS = {"http://127.0.0.1:8808/pb/1.ts", "http://127.0.0.1:8808/pb/2.ts", "http://127.0.0.1:8808/pb/3.ts"};

    /**
     * The numbers below fit these being part lengths: the programme is 60 s, part two spans 10 to
     * 30 s, and part three spans 30 to 60 s.
     */
    private final HuiboController huibo = new HuiboController(PARTS, new long[]{10000, 20000, 30000});

    @Test
    public void positionsAndSeeksAreThoseOfTheWholeProgramme() {
        for (String part : PARTS) {
            // The shadow player can only prepare a data source it has media info for, and 30 s
            // covers the longest part.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(part), new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
        List<String> posted = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                posted.add(msg.what + " " + msg.obj);
            }
        };
        VideoView player = new VideoView(RuntimeEnvironment.getApplication());
        // nextUrl moves to the second part, so after five seconds of play the position reads 10000
        // + 5000 = 15000.
        player.setVideoPath(huibo.nextUrl(), null);
        shadowOf(Looper.getMainLooper()).idle();
        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(60000, huibo.getDuration(player));
        assertEquals(15000, huibo.getPosition(player));

        // 12000 lies inside part two, so the seek stays within the current player and posts
        // nothing.
        assertTrue(huibo.seekTo(12000, player, handler)); // within the part playing
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12000, huibo.getPosition(player));

        // 45000 falls in part three, so the controller posts code 26 with that part's URL and
        // keeps 45000 − 30000 = 15000 as the seek to make once it loads.
        assertTrue(huibo.seekTo(45000, player, handler)); // in the third part
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[26 " + PARTS[2] + "]", posted.toString());
        assertEquals(15000, huibo.seekPosition);
        assertEquals(45000, huibo.getPosition(player));

        // 60000 is the programme's end and lies past every part, so the seek is refused.
        assertFalse(huibo.seekTo(60000, player, handler));
    }
}
