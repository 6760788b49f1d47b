/*
 * Checks that ServerTime.getTime and ClockUtil report the local clock plus the offset saved under
 * deltaTime in the extra preferences, within a second of tolerance.
 */
package com.brivelia.dev.common.time;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivelia.dev.common.base.ComponentContext;
import com.brivelia.dev.common.util.ClockUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerTimeTest {

    @Test
    public void serverTimeIsTheLocalClockPlusTheSavedOffset() {
        Context context = RuntimeEnvironment.getApplication();
        ComponentContext.setContext(context);
        long hour = 3600 * 1000L;
        long local = System.currentTimeMillis();
        // With no deltaTime saved yet, server time must match the local clock.
        assertTrue(Math.abs(ServerTime.getTime(context) - local) < 1000);

        // what MainLiveDBHelper.verifyServerTime keeps: the server runs an hour ahead
        context.getSharedPreferences("extra", Context.MODE_PRIVATE).edit().putLong("deltaTime", hour).commit();
        // commit stores the offset before the next read, so the server time is expected 3,600,000
        // ms ahead of local.
        assertTrue(Math.abs(ServerTime.getTime(context) - (local + hour)) < 1000);
        assertTrue(Math.abs(ClockUtil.getInstance().getTime() - (local + hour)) < 1000);
    }
}
