/*
 * Checks how ScreenParameter scales sizes given for a 1280x720 design to the screen, one ratio per
 * axis, across three screen shapes.
 */
package com.brivelia.dev.common.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ScreenParameterTest {

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
    public void designSizesScaleFrom1280x720ToTheScreen() {
        Context c = RuntimeEnvironment.getApplication();
        // 1920/1280 and 1080/720 are both 1.5, so 100 becomes 150 and -10 becomes -15.
        assertEquals(150, ScreenParameter.getFitWidth(c, 100));
        assertEquals(150, ScreenParameter.getFitHeight(c, 100));
        assertEquals(-15, ScreenParameter.getFitHeight(c, -10));
        assertEquals(45, ScreenParameter.getFitSize(c, 30));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land-mdpi")
    public void aSizeThatKeepsItsShapeTakesTheSmallerRatio() {
        Context c = RuntimeEnvironment.getApplication();
        // Width ratio 1024/1280 = 0.8 gives 80; height ratio 768/720 ≈ 1.067 gives 106.7, rounded
        // to 107; getFitSize takes the smaller 0.8.
        assertEquals(80, ScreenParameter.getFitWidth(c, 100));
        assertEquals(107, ScreenParameter.getFitHeight(c, 100));
        assertEquals(80, ScreenParameter.getFitSize(c, 100));
    }

    @Test
    @Config(qualifiers = "w720dp-h1280dp-port-mdpi")
    public void aPortraitScreenIsMeasuredOnItsLandscapeSide() {
        Context c = RuntimeEnvironment.getApplication();
        // 720x1280 is read as 1280x720, so both ratios are 1.
        assertEquals(100, ScreenParameter.getFitWidth(c, 100));
        assertEquals(100, ScreenParameter.getFitHeight(c, 100));
    }
}
