package com.brivelia.live.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brivelia.dev.common.base.ComponentContext;
import com.brivelia.dev.common.prefs.PrefUtil;
import com.brivelia.live.base.TestLiveApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DomainConfigTest {

    @Test
    public void theStartSetsTheContextAndEveryDomainOfDomainJsonIsTaken() throws Exception {
        String server = TestLiveApplication.server();
        assertSame(RuntimeEnvironment.getApplication(), ComponentContext.getApplication());
        assertEquals(server, DomainConfig.getInstance().getLiveUrl());

        for (String key : new String[]{"s_live", "s_down", "s_share", "s_log"}) {
            PrefUtil.putString(key, "http://127.0.0.1:1");
        }
        final CountDownLatch done = new CountDownLatch(1);
        DomainConfig.updateDomains(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(server, DomainConfig.getInstance().getLiveUrl());
        assertEquals(server, DomainConfig.getInstance().getDownUrl());
        assertEquals(server, DomainConfig.shareUrl);
        assertEquals(server, DomainConfig.logUrl);
        assertEquals(server, PrefUtil.getString("s_log"));
    }
}
