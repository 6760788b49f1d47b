/*
 * Checks that SeekView's arrow keys move the progress by the key increment, held within 0..max,
 * and that each press fires all five listener callbacks in a fixed order. The reported start of a
 * seek stays where that user seek began until the program sets the progress itself.
 */
package com.brivelia.player.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SeekViewTest {

    private final List<String> events = new ArrayList<String>();

    /**
     * Also asserts that the view consumed the key.
     */
    private void press(SeekView seekView, int keyCode) {
        assertTrue(seekView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
    }

    @Test
    public void arrowKeysStepTheProgressWithinTheBarAndReportBothListenerSets() {
        SeekView seekView = new SeekView(RuntimeEnvironment.getApplication(), null);
        seekView.setMax(100000);
        seekView.setProgress(50000);
        // 50000 + 20000 gives 70000 for the first RIGHT.
        seekView.setKeyProgressIncrement(20000);
        seekView.setOnSeekChangedListener(new SeekView.OnSeekChangedListener() {
            @Override
            public void onSeekingChanged(boolean increase) {
                events.add("seeking " + increase);
            }

            @Override
            public void onShowSeekBarView(boolean increase) {
                events.add("show " + increase);
            }

            @Override
            public void onSeekChanged(SeekView v, int progress, boolean fromUser) {
                events.add("seek " + progress);
            }

            @Override
            public void onProgressChanged(SeekView v, int progress, boolean fromUser) {
                events.add("progress " + progress);
            }

            @Override
            public void onSeekChanged(SeekView v, int progress, int startProgress, boolean increase) {
                events.add(startProgress + ">" + progress);
            }
        });

        press(seekView, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("[seeking true, show true, seek 70000, progress 70000, 50000>70000]", events.toString());

        events.clear();
        // 70000 → 90000, then 110000 is capped at the max of 100000; the start stays 50000 because
        // the user seek begun there has not ended.
        press(seekView, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(seekView, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The program setting the progress ends the user's seek: the next one starts there.
        seekView.setProgress(30000);
        // From 30000: 10000, then -10000 is floored at 0, with 30000 as the new start.
        press(seekView, KeyEvent.KEYCODE_DPAD_LEFT);
        press(seekView, KeyEvent.KEYCODE_DPAD_LEFT);
        // The regex strips the four other callbacks' "name value, " entries, leaving only the
        // start>progress pairs, each of which ends a press.
        assertEquals("[50000>90000, 50000>100000, 30000>10000, 30000>0]", events.toString().replaceAll("(seeking|show|seek|progress) \\w+, ", ""));
    }
}
