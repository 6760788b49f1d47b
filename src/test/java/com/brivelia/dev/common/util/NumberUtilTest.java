/*
 * Checks that NumberUtil.parse trims input and throws NumberFormatException on null, empty,
 * letters or decimals, while parseInt returns 0 for the same inputs.
 */
package com.brivelia.dev.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NumberUtilTest {

    @Test
    public void parseIsStrictAndParseIntFallsBackToZero() {
        // Leading zeros and surrounding spaces are accepted, so " 007 " gives 7.
        assertEquals(7, NumberUtil.parse(" 007 "));
        assertEquals(-3, NumberUtil.parse("-3"));
        for (String bad : new String[]{null, "", "12a", "1.5"}) {
            try {
                NumberUtil.parse(bad);
                fail("parsed " + bad);
            } catch (NumberFormatException expected) {
            }
            assertEquals(0, NumberUtil.parseInt(bad));
        }
        // the connect-timeout setting "30秒", as LiveControllerManager reads it
        assertEquals(30, NumberUtil.parseInt("30秒".split("秒")[0]));
    }
}
