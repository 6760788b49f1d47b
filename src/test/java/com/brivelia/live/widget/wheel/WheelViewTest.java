/*
 * Checks WheelView under D-pad keys: a cyclic wheel of three items with five visible rows logs
 * each current-item change with a snapshot of its rows, plus each scroll start and finish. rows
 * reads the item parent's TextViews, writing _ for an empty row, so a snapshot shows what the
 * wheel displays around the current item. The wheel is then made non-cyclic to check the blank
 * padding and the stop at the ends.
 */
package com.brivelia.live.widget.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    /**
     * Listener events in arrival order; the check compares the whole list's string form.
     */
    private final List<String> events = new ArrayList<String>();

    private static String rows(WheelView wheel) {
        ViewGroup parent = wheel.getItemParent();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parent.getChildCount(); i++) {
            CharSequence text = ((TextView) parent.getChildAt(i)).getText();
            // Empty rows become _ so the padding of a non-cyclic wheel shows up in the snapshot.
            sb.append(text.length() == 0 ? "_" : text);
        }
        return sb.toString();
    }

    private boolean press(WheelView wheel, int keyCode) {
        // Only the key-down is sent, and the return value tells whether the wheel handled it.
        return wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void keysMoveTheCurrentItemWrappingOnACyclicWheelAndStoppingAtTheEndsOtherwise() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(RuntimeEnvironment.getApplication(), new String[]{"a", "b", "c"}));
        wheel.setCyclic(true);
        wheel.setVisibleItems(5);
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                events.add(oldValue + ">" + newValue + " " + rows(w));
            }
        });
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView w) {
                events.add("started");
            }

            @Override
            public void onScrollingFinished(WheelView w) {
                events.add("finished");
            }
        });

        wheel.setCurrentItem(2);
        // With c (index 2) in the middle of five rows, the cyclic wheel wraps on both sides: a b c
        // a b.
        assertEquals("abcab", rows(wheel));
        assertTrue(press(wheel, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(press(wheel, KeyEvent.KEYCODE_DPAD_DOWN));
        // Advancing 500 ms lets the scroll animation run to its end, so its finish is logged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(press(wheel, KeyEvent.KEYCODE_DPAD_UP));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // setCurrentItem logs 0>2; the first DOWN wraps from 2 to 0 with no scroll events; the
        // second moves 0 to 1 inside a started/finished pair; UP logs 1>0 and then its own scroll
        // start and finish.
        assertEquals("[0>2 abcab, 2>0 bcabc, started, 0>1 cabca, finished, 1>0 bcabc, started, finished]", events.toString());

        wheel.setCyclic(false);
        // Once not cyclic, the rows before item 0 are blank: _ _ a b c, with a current.
        assertEquals("__abc", rows(wheel));
        // UP at the first item isn't handled and so returns false.
        assertFalse(press(wheel, KeyEvent.KEYCODE_DPAD_UP));
        wheel.setCurrentItem(5);
        // On the non-cyclic wheel an out-of-range index 5 leaves the current item at 0.
        assertEquals(0, wheel.getCurrentItem());
    }
}
