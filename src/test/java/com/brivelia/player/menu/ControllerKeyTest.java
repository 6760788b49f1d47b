package com.brivelia.player.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import com.brivelia.dev.common.prefs.PrefUtil;
import com.brivelia.live.LiveControllerManager;
import com.brivelia.live.LiveScreen;
import com.brivelia.live.TvResources;
import com.brivelia.live.VstLiveActivity;
import com.xw.app.main.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * What each key does to each controller of the live screen, in which state: the controllers as
 * LiveControllerManager shows them, with the keys of a remote, on the stand-in live server
 * (live.server). BACK reaches no controller: the popup's frame takes it (API 23+) and closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = TvResources.class)
public class ControllerKeyTest {
    private final LiveScreen screen = new LiveScreen();
    private LiveControllerManager live;

    @After
    public void leave() {
        screen.exit();
    }

    /** Plays the first channel, on a device that has shown the guided time-shift tip its three times. */
    private void start() {
        PrefUtil.putInt("liveNewTsTip", 3);
        screen.start();
        live = ((VstLiveActivity) screen.top()).liveController;
    }

    /** The window of the controller the live screen shows, or null. */
    private LiveScreen.Win controller() {
        return screen.window("controller ");
    }

    private String shown() {
        return controller() == null ? null : controller().name.substring("controller ".length());
    }

    private String focus() {
        ArrayList<String> texts = new ArrayList<>();
        LiveScreen.texts(controller().view.findFocus(), texts);
        return String.join(" | ", texts);
    }

    /** Keys in quick succession: the menu hides ten seconds after it opens, the wheel sooner. */
    private void tap(int... codes) {
        for (int code : codes) {
            screen.key(code, false);
            screen.pass(400);
        }
    }

    /** MENU, then DOWN until the menu's option row shows text. */
    private void menuRow(String text) {
        screen.keys(KeyEvent.KEYCODE_MENU);
        for (int i = 0; i < 12 && !controller().texts().contains(text); i++) tap(KeyEvent.KEYCODE_DPAD_DOWN);
    }

    @Test
    public void menuFifthRightOnAudioSyncShowsTheLogUpload() {
        start();
        menuRow("音画异步");
        for (int i = 0; i < 8 && !focus().equals("音画异步"); i++) tap(KeyEvent.KEYCODE_DPAD_RIGHT);
        // the last option shown keeps the focus; RIGHT counts
        tap(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("音画异步", focus());
        assertFalse(controller().texts().contains("上传日志"));
        tap(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(controller().texts().contains("上传日志"));
        // OK on a feedback option closes the menu for the upload
        tap(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        assertNull(shown());
        assertNotNull(screen.window("LogUploadDialog"));
    }

    @Test
    public void eachKeyOnTheMenuStartsItsTenSecondsAgain() {
        start();
        screen.keys(KeyEvent.KEYCODE_MENU);
        screen.pass(5000);
        tap(KeyEvent.KEYCODE_DPAD_DOWN);
        screen.pass(6000);
        assertEquals("MenuController", shown());
        screen.pass(4000);
        assertNull(shown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void contactPanelStaysOnMenuAndClosesOnRight() {
        start();
        menuRow("扫码");
        screen.keys(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_MENU);
        assertEquals("QQController", shown());
        screen.keys(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertNull(shown());
        // shown again, it draws before its new code is made
        menuRow("扫码");
        screen.key(KeyEvent.KEYCODE_ENTER, false);
        assertTrue(live.isShowing("QQController"));
        View view = live.getController("QQController").getView();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void timeShiftOkPausesAndResumesBehindByThePauseArrowsJumpASecondLaterMenuResumes() {
        start();
        screen.keys(KeyEvent.KEYCODE_DPAD_LEFT);
        // the server's clock runs in real time, and 30 s ahead while the bar is paused
        long paused = System.currentTimeMillis();
        screen.keys(KeyEvent.KEYCODE_ENTER);
        assertFalse(live.isShiftPlaying());
        screen.pass(30000);
        assertEquals("paused bar stays up", "TimeShiftController", shown());
        screen.serverClock(30000);
        screen.keys(KeyEvent.KEYCODE_ENTER);
        assertTrue(live.isShiftPlaying());
        int behind = live.getShiftPosition();
        assertTrue("" + behind, behind >= 30000 && behind <= System.currentTimeMillis() - paused + 30000);
        screen.pass(10000);
        assertNull(shown());
        screen.keys(KeyEvent.KEYCODE_DPAD_LEFT);
        screen.key(KeyEvent.KEYCODE_DPAD_LEFT, false);
        screen.pass(500);
        assertEquals(behind, live.getShiftPosition());
        screen.pass(1000);
        assertEquals(behind + 20000, live.getShiftPosition(), 1000);
        screen.keys(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_MENU);
        assertTrue(live.isShiftPlaying());
        assertEquals("MenuController", shown());
    }

    @Test
    public void timeShiftRightAtLiveThenAPauseLeftJumpsFromWhereThePlayResumed() {
        start();
        // RIGHT at live: the seek ends where it started
        screen.keys(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        screen.serverClock(30000);
        screen.keys(KeyEvent.KEYCODE_ENTER);
        int behind = live.getShiftPosition();
        screen.keys(KeyEvent.KEYCODE_DPAD_LEFT);
        screen.pass(1500);
        assertEquals(behind + 20000, live.getShiftPosition(), 1000);
    }

    @Test
    public void playbackSeekBarSkipsPausesStaysUpWhilePausedAndTheMenuOpensOverIt() {
        start();
        // at the server's noon, the programme before the current one plays back
        screen.serverNoon();
        String url = screen.url();
        screen.keys(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP);
        screen.key(KeyEvent.KEYCODE_ENTER, false);
        assertNotNull(screen.passUntilPlaying(10000, url));
        screen.keys(KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BACK);
        assertNull(shown());
        screen.keys(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("SeekController", shown());
        long at = live.getPosition();
        screen.keys(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(at + 16000, live.getPosition(), 1000);
        screen.keys(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(at + 2000, live.getPosition(), 1000);
        // a step away and back within half a second seeks nothing, and the bar goes on with the play
        screen.key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        screen.key(KeyEvent.KEYCODE_DPAD_LEFT, false);
        screen.pass(3000);
        View bar = controller().view.findViewById(R.id.seek_info_seekbar);
        assertEquals(live.getPosition(), (int) ReflectionHelpers.getField(bar, "progress"), 1500);
        View extend = controller().view.findViewById(R.id.seek_control_extend);
        screen.keys(KeyEvent.KEYCODE_ENTER);
        assertFalse(live.isPlaying());
        assertTrue(extend.isShown());
        screen.pass(15000);
        assertEquals("paused bar stays up", "SeekController", shown());
        screen.keys(KeyEvent.KEYCODE_DPAD_DOWN);
        assertFalse(extend.isShown());
        screen.keys(KeyEvent.KEYCODE_ENTER);
        assertTrue(live.isPlaying());
        screen.pass(10000);
        assertNull(shown());
        // the menu, the last closed, opens over the seek bar
        screen.keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MENU);
        assertEquals("MenuController", shown());
    }

    @Test
    public void updatePageInstallsTheNewVersionOnceItsDownloadEnds() {
        start();
        menuRow("软件更新");
        screen.keys(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER);
        screen.passUntilOutside(10000);
        assertFalse("nothing installs", screen.outside.isEmpty());
        assertEquals("application/vnd.android.package-archive", screen.outside.get(0).getType());
        assertNull("the download's progress stays up", screen.window("NoticePop"));
    }

    @Test
    public void settingsPagesAndTheQuickZapWheelTheirSwitchTurnsOn() {
        start();
        // the update page, its new version put off: the third MENU shows the device's info, which
        // holds the page up; BACK closes the page, info and all
        menuRow("软件更新");
        screen.keys(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
        assertNull(screen.window("UpdateDialog"));
        screen.keys(KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_MENU);
        assertFalse(controller().texts().contains("model:"));
        screen.keys(KeyEvent.KEYCODE_MENU);
        screen.pass(12000);
        assertTrue(controller().texts(), controller().texts().contains("model:"));
        screen.keys(KeyEvent.KEYCODE_BACK);
        assertNull(shown());
        // the settings page: OK opens a switch's choices, whose OK sets it; it closes 10 s on
        menuRow("软件更新");
        screen.keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER);
        assertEquals("开启", focus());
        screen.keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        assertEquals("上下键换台反转：关闭", focus());
        screen.pass(10000);
        assertNull(shown());
        // not reversed, UP and DOWN show the wheel: UP turns it, LEFT opens the list, OK closes it
        tap(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("EpgController", shown());
        tap(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("EpgView", shown());
        screen.keys(KeyEvent.KEYCODE_BACK);
        tap(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER);
        assertNull(shown());
    }
}
