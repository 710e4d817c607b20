/*
 * Checks two helpers. WebFetcher is run against a local HttpServer that serves a normal page, a
 * 404 and a connection that breaks mid-body. NetworkChecker is run against Robolectric's
 * ConnectivityManager shadow, whose active network the test replaces.
 */
package com.evvarix.mp3.music.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evvarix.mp3.music.downloader.converter.WebFetcher;
import com.evvarix.mp3.music.downloader.core.network.NetworkChecker;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void webFetcherReturnsTheBodyAsLinesOrNullOnFailure() throws IOException {
        // Port 0 lets the system choose a free port, which is read back when building base.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The body uses "\r\n" and has no final newline, yet "a\nb\n" is expected: the fetcher
            // rejoins lines, ending each with "\n".
            byte[] body = "a\r\nb".getBytes();
            // Every path but /page gets the same body with a 404, so the null from /missing comes
            // from the status alone.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/page") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/cut", exchange -> {
            // A length of 0 starts a chunked body. Throwing after the first bytes breaks the
            // stream, and the null expected below shows that text already read is discarded.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("a\nb".getBytes());
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped partway through the body");
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        try {
            WebFetcher fetcher = new WebFetcher();
            assertEquals("a\nb\n", fetcher.fetchUrl(base + "/page"));
            assertEquals("a\nb\n", fetcher.fetchHtml(base + "/page"));
            assertEquals("a\nb\n", fetcher.fetchJson(base + "/page"));
            assertNull(fetcher.fetchJson(base + "/missing"));
            assertNull(fetcher.fetchJson(base + "/cut"));
            assertNull(fetcher.fetchUrl("no address"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void networkCheckerSeesOnlyAConnectedNetwork() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        NetworkChecker checker = new NetworkChecker(activity);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Robolectric's default active network counts as connected.
        assertTrue(checker.isNetworkAvailable());

        // A Wi-Fi network that is still connecting must not count as available.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(checker.isNetworkAvailableIn(activity));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network and a null context, the check answers false.
        assertFalse(checker.isNetworkAvailableIn(null));
    }
}
