/*
 * Checks that SimpleWheelLayout's UP and DOWN keys move the selection to the neighbouring child
 * and report each move. At either end the key is refused, and only the selected child carries the
 * selected state.
 */
package com.brivelia.player.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleWheelLayoutTest {

    @Test
    public void upAndDownSelectTheNeighbourUpToTheEnds() {
        SimpleWheelLayout wheel = new SimpleWheelLayout(RuntimeEnvironment.getApplication(), null);
        final List<Integer> selected = new ArrayList<Integer>();
        wheel.setOnItemSelectedListener(new SimpleWheelLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                selected.add(position);
            }
        });
        for (int i = 0; i < 3; i++) {
            wheel.addView(new TextView(RuntimeEnvironment.getApplication()));
        }
        // setSelected itself notifies the listener, which gives the first "1" in the expected
        // list.
        wheel.setSelected(1);
        assertTrue(wheel.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null));
        // At index 0, UP is not handled and reports nothing.
        assertFalse(wheel.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null));
        assertTrue(wheel.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null));
        assertTrue(wheel.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null));
        // Index 2 is the last of the three children, so DOWN is refused here.
        assertFalse(wheel.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null));
        assertEquals("[1, 0, 1, 2]", selected.toString());
        assertTrue(wheel.getChildAt(2).isSelected());
        assertFalse(wheel.getChildAt(1).isSelected());
    }
}
