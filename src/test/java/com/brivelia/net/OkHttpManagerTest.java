/*
 * Checks OkHttpManager's string and body requests and two download paths, FileDownloader.download
 * and OkHttpManager.downloadFile, against a local HTTP server started before each test and stopped
 * after it. The server answers /app.apk with a fixed 100000-byte pattern and /missing with 404.
 * Any other path gets "ua=" plus the request's user-agent, so a body shows which header was sent.
 * The APK download is checked by comparing MD5s against the same bytes and by its progress
 * reports; the failed download is checked through its listener and the absence of a file.
 */
package com.brivelia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivelia.dev.common.util.FileDownloader;
import com.brivelia.dev.common.util.Md5Util;
import com.brivelia.dev.common.util.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OkHttpManagerTest {

    private HttpServer server;
    private String base;
    /**
     * Filled as (byte)(i*31), so the bytes aren't all the same and a truncated or reordered file
     * would change the MD5.
     */
    private final byte[] apk = new byte[100000];

    @Before
    public void startServer() throws IOException {
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                // Echoing the user-agent lets a caller's header map be checked from the response
                // body alone.
                byte[] body = path.equals("/app.apk") ? apk : ("ua=" + ex.getRequestHeaders().getFirst("user-agent")).getBytes("UTF-8");
                // A 404 only changes the status; the body is still sent, so the null results below
                // come from the status.
                ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getStringSendsTheHeadersAndGivesNullForAFailedStatus() {
        OkHttpManager http = OkHttpManager.getInstance(RuntimeEnvironment.getApplication());
        // The header map supplies the user-agent, so the echoed body is ua=vst_log.
        assertEquals("ua=vst_log", http.getString(base + "/logs/live", Collections.singletonMap("user-agent", "vst_log")));
        // A 404 gives null from both getString and getBody, even though a body was sent.
        assertNull(http.getString(base + "/missing"));
        assertNull(http.getBody(base + "/missing"));
        // Nothing listens on port 1 locally, so the connection fails and getString must return
        // null rather than throw.
        assertNull(OkHttpManager.cachedInstance().getString("http://127.0.0.1:1/closed"));
    }

    @Test
    public void fileDownloaderSavesTheApkIntoTheTempDirWithProgress() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A synchronized list because the callbacks may arrive on the download's own thread.
        final List<Long> progress = Collections.synchronizedList(new ArrayList<Long>());
        final String[] error = {null};
        // Either onFinish or onError releases the latch, so the wait ends on both outcomes, with a
        // 10-second limit.
        final CountDownLatch done = new CountDownLatch(1);
        FileDownloader.download(context, base + "/app.apk", "vst.apk", new FileDownloader.DownloadCallback() {
            public void onStart() {
            }

            public void onProgress(long current, long count) {
                progress.add(current);
            }

            public void onError(String msg) {
                error[0] = msg;
                done.countDown();
            }

            public void onFinish() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNull(error[0]);
        File file = new File(Utils.getTempDir(context), "vst.apk");
        // The expected bytes are written to a temp file so the same file MD5 routine is applied to
        // both sides.
        File expected = File.createTempFile("apk", null);
        java.nio.file.Files.write(expected.toPath(), apk);
        assertEquals(Md5Util.getFileMd5(expected), Md5Util.getFileMd5(file));
        // The last report is 100 while the file is 100000 bytes, so current is a percentage here;
        // more than one report proves progress came in steps.
        assertEquals(Long.valueOf(100), progress.get(progress.size() - 1));
        assertTrue(progress.size() > 1);

        final boolean[] failed = {false};
        File missing = new File(Utils.getTempDir(context), "missing.apk");
        // The failure flag is checked as soon as the call returns, so onFailure has to be called
        // before downloadFile returns.
        OkHttpManager.getInstance(context).downloadFile(base + "/missing", missing.getPath(), new DownloadListener() {
            public void onStart() {
            }

            public void onProgress(int p) {
            }

            public void onComplete(String path) {
            }

            public void onFailure() {
                failed[0] = true;
            }
        });
        assertTrue(failed[0]);
        // A failed download leaves no partial file behind.
        assertFalse(missing.exists());
    }
}
