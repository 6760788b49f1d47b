/*
 * Drives VideoView under Robolectric, where the media info registered with ShadowMediaPlayer for
 * each URL sets the duration, the preparation delay and any scheduled error. Advancing the main
 * looper's clock runs preparation, playback, completion and errors. The listeners from setUp
 * append "event state" strings to one shared list, and each test compares that list with the
 * sequence it expects. The tests cover the state numbers through prepare, start and completion,
 * errors from a playing stream and from an unregistered URL, preparing again when the decode type
 * changes, and how keys, touches and attach/detach reach a MediaController.
 */
package com.brivelia.player.Media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {
    /**
     * Loopback URLs; setUp registers this one as playable media.
     */
    private static final String LIVE = "http://127.0.0.1:8808/live/1.m3u8";
    /**
     * Registered with an error scheduled during playback, so it prepares normally and fails once
     * it is playing.
     */
    private static final String BROKEN = "http://127.0.0.1:8808/live/2.m3u8";

    /**
     * Filled only by the listeners set in setUp, in the order the callbacks run; JUnit makes a new
     * instance for each test, so every test starts with it empty.
     */
    private final List<String> seen = new ArrayList<>();
    private Activity activity;
    private VideoView view;

    @Before
    public void setUp() {
        // the host's part: the media the device's decoders would play
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE), new ShadowMediaPlayer.MediaInfo(10000, 200));
        // MediaInfo(duration, preparationDelay): 10000 ms long and prepared 200 ms after the path
        // is set, the same as LIVE.
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(10000, 200);
        // Fires 500 ms into playback with what MEDIA_ERROR_SERVER_DIED (100); the extra value is
        // not logged by the error listener below.
        broken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_SERVER_DIED, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BROKEN), broken);

        // setup() takes the activity through create, start and resume, so it can host views and
        // dispatch keys.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new VideoView(activity);
        // the listeners LiveControllerManager registers in setVideoPlayer
        view.setOnPreparedListener(p -> seen.add("prepared " + p.getCurrentState()));
        view.setOnCompletionListener(p -> seen.add("completed " + p.getCurrentState()));
        // Only what and the state are logged, so "error 100 -1" reads as what 100 while the view
        // already reports state -1.
        view.setOnErrorListener((p, what, extra) -> seen.add("error " + what + " " + p.getCurrentState()));
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs everything due by then,
     * including the shadow player's scheduled callbacks.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playerStatesThroughPrepareAndCompletion() {
        view.setVideoPath(LIVE, null);
        assertEquals(1, view.getCurrentState()); // not yet prepared: the manager's timeout counts it
        // 200 ms equals the preparation delay, so onPrepared runs within this call and reports
        // state 2.
        idle(200);
        assertEquals("[prepared 2]", seen.toString());
        view.start(); // the manager's executePlay on prepared
        assertEquals(3, view.getCurrentState());
        assertTrue(view.isPlaying());
        // The position follows the looper clock from start(): 4000 ms idled gives position 4000.
        idle(4000);
        assertEquals(4000, view.getPosition());
        // 4000 + 6000 reaches the 10000 ms duration: the completion listener still sees state 3,
        // and the state reads 5 afterwards.
        idle(6000);
        assertEquals("[prepared 2, completed 3]", seen.toString());
        assertEquals(5, view.getCurrentState());
    }

    @Test
    public void errorsReachTheManager() {
        view.setVideoPath(BROKEN, null);
        idle(200);
        view.start();
        // The first 200 ms only prepared; these 500 ms of playback reach the scheduled error
        // offset.
        idle(500);
        assertEquals("[prepared 2, error 100 -1]", seen.toString());
        assertFalse(view.isPlaying());

        seen.clear();
        // Nothing is registered for this URL, so the error (what 1) is reported during
        // setVideoPath itself, with no idle needed.
        view.setVideoPath("http://127.0.0.1:8808/none.m3u8", null); // no decoder takes it
        assertEquals("[error 1 -1]", seen.toString());
    }

    @Test
    public void aNewDecodeTypePlaysTheSameAddressAgain() {
        view.setVideoPath(LIVE, null);
        idle(200);
        view.start();
        // Changing the decode type while playing opens the same path again: the state drops back
        // to 1 and a second prepared follows after another 200 ms.
        view.setDecodeType(101);
        assertEquals(101, view.getDecodeType());
        assertEquals(1, view.getCurrentState());
        idle(200);
        assertEquals("[prepared 2, prepared 2]", seen.toString());

        view.stop();
        // Once stopped, a new decode type opens nothing, and the state stays 0.
        view.setDecodeType(103);
        assertEquals(0, view.getCurrentState());
    }

    @Test
    public void keysTouchesAndTheWindowReachTheControllerManager() {
        List<String> calls = new ArrayList<>();
        // Every method records its call; list add returns true, so both dispatch methods report
        // the event as handled.
        VideoView.MediaController manager = new VideoView.MediaController() {
            public boolean dispatchKeyEvent(KeyEvent event) { return calls.add("key " + event.getKeyCode()); }
            public boolean dispatchTouchEvent(MotionEvent event) { return calls.add("touch"); }
            public void onAttached() { calls.add("attached"); }
            public void onDetached() { calls.add("detached"); }
            public void setAnchorView(View anchorView) { calls.add("anchor"); }
        };
        RelativeLayout parent = new RelativeLayout(activity);
        parent.addView(view);
        activity.setContentView(parent);
        // idle(0) runs the pending main-looper tasks, so the layout pass is done before the
        // controller is set.
        idle(0); // laid out
        // The expected order shows setAnchorView first, then onAttached at once, because the view
        // is already attached.
        view.setMediaController(manager); // handed over after the view is in the window
        // Focus is needed for the activity's key dispatch to reach the view and its controller.
        assertTrue(view.requestFocus());
        // KEYCODE_DPAD_UP is 19, hence "key 19" in the expected list.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Removing and re-adding the view produces detached, then attached.
        parent.removeView(view);
        parent.addView(view);
        assertEquals("[anchor, attached, key 19, touch, detached, attached]", calls.toString());
    }
}
