/*
 * Checks that AdsDataUtil.decode recovers the same JSON from a banFragment query parameter whether
 * it arrives as standard Base64, percent-encoded standard Base64, or URL-safe unpadded Base64.
 */
package com.brivelia.dev.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsDataUtilTest {

    private static final String PAYLOAD = "[{\"pic\":\"http://127.0.0.1/img/角标.png?a=1\",\"x\":\"10\",\"y\":\"20\",\"width\":120,\"height\":60,\"key\":\">>>???\"}]";

    @Test
    public void theBanFragmentOfAPlayUrlDecodesToThePayload() throws Exception {
        byte[] bytes = PAYLOAD.getBytes("UTF-8");
        String plain = Base64.encodeToString(bytes, Base64.NO_WRAP);
        // The payload is chosen so its standard encoding holds '+' and '/', the characters that a
        // query string and the URL-safe alphabet treat differently.
        assertTrue("the sample must hold '+' and '/'", plain.contains("+") && plain.contains("/"));
        String urlSafe = Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);

        // read the way LiveControllerManager reads it: Uri.getQueryParameter, which turns '+' into ' '
        for (String data : new String[]{plain, Uri.encode(plain), urlSafe}) {
            // The trailing &t=1 checks that the parameter stops at '&'.
            String banFragment = Uri.parse("http://127.0.0.1:8808/play/live/1/0.ts?banFragment=" + data + "&t=1")
                    .getQueryParameter("banFragment");
            assertEquals(PAYLOAD, AdsDataUtil.decode(banFragment));
        }
    }
}
