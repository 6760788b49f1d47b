package com.brivelia.live.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.brivelia.live.LiveControllerManager;
import com.brivelia.live.epg.EpgManagerTest;
import com.brivelia.live.view.MyGridLayout;
import com.brivelia.player.parse.SoManagerBridge;
import com.xw.app.main.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Custom channels by a six-digit share code, typed on the keypad of the custom channel pop and
 * looked up on the share server through the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class EditCustomPopTest {

    private Activity activity;
    private EditCustomPop pop;
    private final int[] count = {0};

    private void open() {
        pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void type(String keys) throws InterruptedException {
        MyGridLayout grid = (MyGridLayout) pop.getContentView().findViewById(R.id.add_grid_layout);
        String toast = ShadowToast.getTextOfLatestToast();
        for (char key : keys.toCharArray()) {
            // keypad rows 1-2-3, 4-5-6, 7-8-9, delete-0-OK
            View cell = grid.getChildAt(key == '<' ? 9 : key == '0' ? 10 : key - '1');
            cell.performClick();
        }
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == toast && ShadowAlertDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int customChannels() throws Exception {
        return new JSONObject(SoManagerBridge.getLocalShareJson()).getJSONArray("live").length();
    }

    @Test
    public void aShareCodeIsLookedUpAndItsChannelsSavedOrMerged() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EpgManagerTest.startEngine(activity);
        SoManagerBridge.clearShareJson();
        pop = new EditCustomPop(activity, null);
        pop.setProvider(new EditCustomPop.CustomChannelProvider() {
            @Override
            public int getCount2() {
                return count[0];
            }

            @Override
            public boolean clearAll() {
                return false;
            }
        });

        // a slip deleted, then the code: its sixth digit looks it up
        open();
        type("1<246810");
        assertEquals("自建频道已更新，请打开频道列表查看！", ShadowToast.getTextOfLatestToast());
        assertFalse(pop.isShowing());
        assertEquals(2, customChannels());
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(LiveControllerManager.CUSTOM_TVLIST_ACTION, broadcasts.get(broadcasts.size() - 1).getAction());

        // an unknown code is refused
        open();
        type("999999");
        assertEquals("无法匹配分享码，请输入有效分享码！", ShadowToast.getTextOfLatestToast());
        assertTrue(pop.isShowing());
        assertEquals(2, customChannels());

        // with custom channels there, the choice to merge keeps them
        count[0] = 2;
        open();
        type("135790");
        AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        choose.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 300 && customChannels() != 3; i++) {
            Thread.sleep(10);
        }
        assertEquals(3, customChannels());
    }
}
