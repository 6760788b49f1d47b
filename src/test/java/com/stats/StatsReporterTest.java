/*
 * Starts a JDK HttpServer on a free loopback port, points DomainConfig.logUrl at it, and checks
 * the request that StatsReporter.reportEvent sends: its path, its action, the entry text returned
 * intact despite its | and &, the channel value and a time parameter.
 */
package com.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;

import com.brivelia.dev.common.base.ComponentContext;
import com.brivelia.live.config.DomainConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StatsReporterTest {

    private HttpServer server;

    @After
    public void stop() {
        // Stops the server at once and clears the static logUrl, so later tests don't send reports
        // to a closed port.
        server.stop(0);
        DomainConfig.logUrl = null;
    }

    @Test
    public void anEventGoesToTheLogServerWithItsEntryAndTheBuild() throws Exception {
        ComponentContext.setContext(RuntimeEnvironment.getApplication());
        final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        // Port 0 lets the system choose a free port; it is read back when logUrl is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // Queues the raw request URI (path and still-encoded query); the test decodes it
                // later with Uri.parse.
                received.add(ex.getRequestURI().toString());
                // A length of -1 sends 200 with no body.
                ex.sendResponseHeaders(200, -1);
                ex.close();
            }
        });
        server.start();
        DomainConfig.logUrl = "http://127.0.0.1:" + server.getAddress().getPort();

        StatsReporter.reportEvent(RuntimeEnvironment.getApplication(), "频道|&央视", "频道|&1", null);
        // Waits up to 10 s for the request, which can arrive on another thread after reportEvent
        // returns.
        Uri event = Uri.parse(received.poll(10, TimeUnit.SECONDS));
        assertEquals("/stats", event.getPath());
        assertEquals("entry", event.getQueryParameter("action"));
        // The | and & in the entry survive the encoding into the query and the decoding back.
        assertEquals("频道|&央视", event.getQueryParameter("entry1"));
        assertEquals("live_zd", event.getQueryParameter("channel"));
        assertNotNull(event.getQueryParameter("time"));
    }
}
