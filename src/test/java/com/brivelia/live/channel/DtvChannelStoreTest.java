package com.brivelia.live.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brivelia.live.db.LiveChannel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The DTV category's store as LiveControllerManager drives it: its search button and the channels
 * kept; VstLiveActivityTest plays them.
 */
@RunWith(RobolectricTestRunner.class)
public class DtvChannelStoreTest {

    @After
    public void tearDown() {
        System.clearProperty("dtv.air");
    }

    /** Presses the search button's call and waits for the toast that ends the search. */
    private static ArrayList<LiveChannel> searched(ChannelStore store) throws InterruptedException {
        String toast = ShadowToast.getTextOfLatestToast();
        store.search();
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == toast; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return store.getChannels();
    }

    @Test
    public void searchedChannelsAreKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.setProperty("dtv.air", "474000:101:数字一台;474000:102:数字二台;482000:201:数字三台");
        ChannelStore store = DtvChannelStore.create(context);
        assertEquals(3, searched(store).size());
        assertEquals("搜索到3个数字电视频道", ShadowToast.getTextOfLatestToast());

        // kept for the next start
        ArrayList<LiveChannel> channels = DtvChannelStore.create(context).getChannels();
        assertEquals(3, channels.size());
        assertEquals("数字三台", channels.get(2).name);
        assertTrue(channels.get(0).isDtv);

        // a search where nothing is on air leaves the category empty
        System.setProperty("dtv.air", "");
        assertEquals(0, searched(store).size());
        assertEquals("未搜索到数字电视频道", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DtvChannelStore.create(context).getChannels().size());

        // without a tuner the controller has no DTV store, and so no DTV category
        System.clearProperty("dtv.air");
        assertNull(DtvChannelStore.create(context));
    }
}
