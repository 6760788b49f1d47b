package com.brivelia.live.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveDbHelperTest {

    @Test
    public void lastChannelFavouritesAndHiddenChannelsSurviveARestartOfTheHelper() {
        LiveDbHelper db = new LiveDbHelper(RuntimeEnvironment.getApplication());
        assertTrue(db.saveFavorite("101", "CCTV-1", true));
        assertTrue(db.saveFavorite("101", "CCTV-1", false));
        assertTrue(db.saveFavorite("102", "CCTV-2", true));
        assertTrue(db.saveChannelHideWithTid("103", "CCTV-3", 7, true, 1L));
        assertTrue(db.saveRecode("101", "CCTV-1", 1, 2000L));
        assertTrue(db.saveRecode("102", "CCTV-2", 0, 1000L));
        db.close();

        db = new LiveDbHelper(RuntimeEnvironment.getApplication());
        Cursor c = db.queryFavorites();
        int favourites = 0;
        while (c.moveToNext()) {
            boolean fav = c.getInt(c.getColumnIndex("favorite")) == 1;
            assertEquals(c.getString(c.getColumnIndex("vid")).equals("102"), fav);
            favourites += fav ? 1 : 0;
        }
        c.close();
        assertEquals(1, favourites);
        assertEquals("[103]", db.getHiddenVids(7).toString());
        assertTrue(db.getHiddenVids(8).isEmpty());
        c = db.queryRecodes();
        assertTrue(c.moveToNext());
        assertEquals("101", c.getString(c.getColumnIndex("vid")));
        assertEquals(1, c.getInt(c.getColumnIndex("lastSource")));
        c.close();
    }
}
