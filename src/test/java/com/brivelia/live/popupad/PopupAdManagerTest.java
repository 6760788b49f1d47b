package com.brivelia.live.popupad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivelia.live.LiveControllerManager;
import com.brivelia.live.VstLiveActivity;
import com.brivelia.live.epg.EpgManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PopupAdManagerTest {

    @Test
    public void aChannelsAdShowsOverTheVideoAndOkDownloadsItsApp() throws Exception {
        EpgManagerTest.startEngine(RuntimeEnvironment.getApplication());
        // Each test is a new process: the manager made by an earlier one (it keeps its first
        // context) and the installer's file provider (it keeps its first cache dir) start afresh.
        ReflectionHelpers.setStaticField(PopupAdManager.class, "instance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The page the ad shows over, and the live screen's controller that takes its keys.
        Activity page = Robolectric.setupActivity(Activity.class);
        RelativeLayout container = new RelativeLayout(page);
        page.setContentView(container);
        VstLiveActivity live = Robolectric.buildActivity(VstLiveActivity.class).get();
        LiveControllerManager controller = new LiveControllerManager(live);
        PopupAdManager ads = PopupAdManager.getInstance(page).setContainer(container).setActivity(live);
        ads.setLiveController(controller);

        // Channel 10001's ad (an app that isn't installed) shows its delay after the channel plays.
        ads.loadAd("10001");
        ads.scheduleShow("10001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertTrue(ads.getPopupWindow() == null || !ads.getPopupWindow().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow pop = ads.getPopupWindow();
        assertTrue(pop.isShowing());
        TextView okText = ads.getAppDownloadText();
        assertEquals("按OK键下载", okText.getText().toString());
        assertEquals(View.VISIBLE, okText.getVisibility());

        assertTrue(controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertEquals(View.VISIBLE, ads.getDownloadProgressBar().getVisibility());
        Intent install = null;
        for (int i = 0; i < 250 && install == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(100, ads.getDownloadProgressBar().getProgress());
        assertEquals("下载完成,等待安装...", okText.getText().toString());
        assertFalse(pop.isShowing());
    }
}
