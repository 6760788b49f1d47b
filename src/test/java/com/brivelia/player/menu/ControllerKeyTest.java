package com.brivelia.player.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivelia.dev.common.util.Utils;
import com.brivelia.live.controller.EpgController;
import com.brivelia.live.controller.TimeShiftController;
import com.brivelia.live.db.LiveChannel;
import com.brivelia.player.playback.PlayerSettings;
import com.brivelia.player.setting.SettingInfo;
import com.xw.app.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * What each key does to each controller, in which state. The controllers are hosted by a
 * BaseController2 under the ids and with the arguments LiveControllerManager.initController gives
 * them; keys go where the popup hands them, the controller's view.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerKeyTest {

    /** The manager's side: settings, playback and time shift, as LiveControllerManager answers them. */
    static class Host extends BaseController2 implements PlayerSettings, TimeShiftController.TimeShiftCallback,
            EpgController.EpgCallback {
        final ArrayList<String> calls = new ArrayList<>();
        final SparseArray<SettingInfo> settings = new SparseArray<>();
        boolean playing = true;
        boolean shiftPlaying = true;
        int shiftPosition = 600000;

        Host(Activity activity) {
            super(activity);
            setAnchorView(activity.getWindow().getDecorView());
            settings.put(1, new SettingInfo<Integer>(1, R.string.menu_controller_item_decode_set, R.drawable.ic_menu_jiema,
                    new ArrayList<Object>(Arrays.asList(102, 100, 101)), 102));
            settings.put(11, new SettingInfo<String>(11, R.string.menu_controller_item_feedback_set, R.drawable.ic_xw_wtfk,
                    new ArrayList<Object>(Arrays.asList("其它问题", "音画异步", "上传日志")), "音画异步"));
            putController("MenuController", new MenuController(activity, this));
            putController("seekController", new SeekController(activity, this));
            putController("settingController", new SettingController(activity, null));
            putController("QQController", new QQController(activity));
            TimeShiftController ts = new TimeShiftController(activity, this);
            ts.setController(this);
            putController("timeShiftController", ts);
            EpgController wheel = new EpgController(activity, null);
            wheel.setCallback(this);
            putController("wheelEpgController", wheel);
        }

        @Override public void changArguments(Bundle arguments) {}
        // PlayerSettings
        @Override public void changeSetting(int type, Object value) { calls.add("change " + type + " " + value); }
        @Override public String parseName(int type, Object value) { return type == 1 ? "解码" + value : (String) value; }
        @Override public String getPlatformIconUrl(String platform) { return null; }
        @Override public Object getSetting(int type) { return settings.get(type) == null ? null : settings.get(type).getSetting(); }
        @Override public ArrayList getSettings(int type) { return settings.get(type).getSettings(); }
        @Override public SparseArray<SettingInfo> supportSetting() { return settings; }
        @Override public void executePlay() { playing = true; calls.add("play"); }
        @Override public void executePause() { playing = false; calls.add("pause"); }
        @Override public boolean seekTo(int msec) { calls.add("seek " + msec); return true; }
        @Override public boolean isPlaying() { return playing; }
        @Override public int getBufferPercentage() { return 0; }
        @Override public long getPosition() { return 60000; }
        @Override public long getDuration() { return 3600000; }
        @Override public int getRate() { return 0; }
        @Override public CharSequence getFilmTitle() { return "film"; }
        @Override public String getSource() { return ""; }
        // TimeShiftCallback
        @Override public boolean isShiftPlaying() { return shiftPlaying; }
        @Override public void startShiftPlay(int position) { shiftPlaying = true; shiftPosition = position; calls.add("shift " + position); }
        @Override public void pauseShiftPlay() { shiftPlaying = false; calls.add("shift pause"); }
        @Override public int getShiftDuration() { return 7200000; }
        @Override public int getShiftPosition() { return shiftPosition; }
        @Override public CharSequence getShiftEpg() { return "新闻"; }
        @Override public void showMenuController() { calls.add("menu"); }
        @Override public boolean supportTs() { return true; }
        // EpgCallback
        @Override public ArrayList<LiveChannel> getLiveChannels() { return new ArrayList<>(); }
        @Override public LiveChannel getLiveChannel() { return null; }
        @Override public int getKeyCode() { return -1; }
        @Override public void onChangeLiveChannel(LiveChannel liveChannel) {}
        @Override public void showMainController() { calls.add("main"); }
    }

    private Host host;

    @Before
    public void setUp() {
        com.brivelia.dev.common.base.ComponentContext.setContext(org.robolectric.RuntimeEnvironment.getApplication());
        host = new Host(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A first press and its release, handed to the controller's view as the popup does. */
    private boolean press(String id, int keyCode) {
        View view = host.getController(id).getView();
        boolean handled = view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(0);
        return handled;
    }

    private static TextView findText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    @Test
    public void contactPanelClosesOnArrowsAndOkButNotOnOtherKeys() {
        host.show("QQController");
        idle(0);
        assertFalse(press("QQController", KeyEvent.KEYCODE_MENU));
        assertTrue(host.isShowing("QQController"));
        // the popup hands its keys to the shown controller
        View popupRoot = host.getController("QQController").getView().getRootView();
        assertTrue(popupRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertFalse(host.isShowing());
    }

    @Test
    public void menuWheelSwitchesTheOptionRowAndBackHides() {
        host.show("MenuController");
        idle(500);
        ViewGroup row = (ViewGroup) host.getController("MenuController").getView().findViewById(R.id.menu_controller_container);
        // keys 1 and 11, by index: the wheel opens on the middle one, the feedback options
        assertNotNull(findText(row, "音画异步"));
        press("MenuController", KeyEvent.KEYCODE_DPAD_UP);
        idle(500);
        assertNotNull(findText(row, "解码102"));
        assertTrue(findText(row, "解码102").isFocused());
        press("MenuController", KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(findText(row, "解码100").isFocused());
        findText(row, "解码100").performClick();
        assertEquals(Arrays.asList("change 1 100"), host.calls);
        press("MenuController", KeyEvent.KEYCODE_BACK);
        assertFalse(host.isShowing());
    }

    @Test
    public void fiveRightPressesOnAudioSyncShowTheLogUploadOption() {
        host.show("MenuController");
        idle(500);
        ViewGroup row = (ViewGroup) host.getController("MenuController").getView().findViewById(R.id.menu_controller_container);
        TextView upload = null;
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof TextView && "上传日志".equals(((TextView) row.getChildAt(i)).getText().toString())) {
                upload = (TextView) row.getChildAt(i);
            }
        }
        assertTrue(findText(row, "音画异步").isFocused());
        for (int i = 0; i < 4; i++) {
            press("MenuController", KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(View.GONE, upload.getVisibility());
        press("MenuController", KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, upload.getVisibility());
    }

    @Test
    public void seekBarOkPausesAndStaysUpThenResumes() {
        host.show("seekController");
        idle(0);
        View view = host.getController("seekController").getView();
        assertTrue(press("seekController", KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(host.playing);
        assertEquals(View.VISIBLE, view.findViewById(R.id.seek_control_extend).getVisibility());
        idle(15000);
        assertTrue("paused bar stays up", host.isShowing("seekController"));
        press("seekController", KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.GONE, view.findViewById(R.id.seek_control_extend).getVisibility());
        press("seekController", KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.playing);
        idle(10000);
        assertFalse(host.isShowing());
    }

    @Test
    public void seekBarSkipsFifteenSecondsAndBackHides() {
        host.show("seekController");
        idle(0);
        press("seekController", KeyEvent.KEYCODE_MEDIA_NEXT);
        press("seekController", KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertTrue(host.calls.containsAll(Arrays.asList("seek 75000", "seek 45000")));
        press("seekController", KeyEvent.KEYCODE_BACK);
        assertFalse(host.isShowing());
    }

    @Test
    public void anotherControllerOpensOverTheShownOne() {
        host.show("MenuController");
        idle(500);
        host.hide();
        host.show("seekController");
        host.show("MenuController");
        assertTrue(host.isShowing("MenuController"));
        assertSame(host.getController("MenuController"), host.getCurrentController());
    }

    @Test
    public void timeShiftOkPausesAndResumesBehindLiveByThePause() {
        host.show("timeShiftController", -1);
        idle(0);
        press("timeShiftController", KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(host.shiftPlaying);
        idle(30000);
        assertTrue("paused bar stays up", host.isShowing("timeShiftController"));
        // 30 s later on the server clock, live has moved on by as much
        Utils.getSharedPreferences(host.getController("timeShiftController").getContext(), "extra").edit()
                .putLong("deltaTime", 30000).commit();
        press("timeShiftController", KeyEvent.KEYCODE_ENTER);
        assertTrue(host.shiftPlaying);
        assertTrue(host.shiftPosition >= 630000 && host.shiftPosition < 640000);
        idle(10000);
        assertFalse(host.isShowing());
    }

    @Test
    public void timeShiftArrowCommitsAfterASecondAndMenuLeavesForTheMenu() {
        host.show("timeShiftController", -1);
        idle(0);
        press("timeShiftController", KeyEvent.KEYCODE_DPAD_RIGHT);
        assertFalse(host.calls.contains("shift 580000"));
        idle(1000);
        assertTrue(host.calls.contains("shift 580000"));
        press("timeShiftController", KeyEvent.KEYCODE_DPAD_CENTER);
        press("timeShiftController", KeyEvent.KEYCODE_MENU);
        assertTrue(host.shiftPlaying);
        assertFalse(host.isShowing());
        assertTrue(host.calls.contains("menu"));
    }

    @Test
    public void settingsBackClosesTheInnerLayerFirst() {
        SettingController settings = (SettingController) host.getController("settingController");
        settings.setType("软件更新");
        host.show("settingController", -1);
        idle(0);
        View devices = settings.getView().findViewById(R.id.setting_devices_fl);
        press("settingController", KeyEvent.KEYCODE_MENU);
        press("settingController", KeyEvent.KEYCODE_MENU);
        assertEquals(View.GONE, devices.getVisibility());
        press("settingController", KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, devices.getVisibility());
        host.hide();
        assertTrue("the device info holds the window", host.isShowing("settingController"));
        press("settingController", KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, devices.getVisibility());
        assertTrue(host.isShowing("settingController"));
        press("settingController", KeyEvent.KEYCODE_BACK);
        assertFalse(host.isShowing());
    }

    @Test
    public void settingsPageOpensAChildThatBackCloses() {
        SettingController settings = (SettingController) host.getController("settingController");
        settings.setType("设置");
        host.show("settingController", -1);
        idle(0);
        findText(settings.getView(), "上下键换台反转：开启").performClick();
        assertTrue(settings.isSettingShown());
        press("settingController", KeyEvent.KEYCODE_BACK);
        assertFalse(settings.isSettingShown());
        assertTrue(host.isShowing("settingController"));
        idle(10000);
        assertFalse(host.isShowing());
    }

    @Test
    public void quickZapWheelLeftOpensTheChannelListAndOtherKeysClose() {
        host.show("wheelEpgController");
        idle(0);
        press("wheelEpgController", KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(host.isShowing("wheelEpgController"));
        press("wheelEpgController", KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(host.isShowing());
        assertTrue(host.calls.contains("main"));
        host.show("wheelEpgController");
        idle(0);
        press("wheelEpgController", KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(host.isShowing());
    }
}
