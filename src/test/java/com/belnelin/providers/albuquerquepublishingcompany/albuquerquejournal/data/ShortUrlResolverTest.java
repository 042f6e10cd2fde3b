/*
 * Runs ShortUrlResolver against a local HTTP server that answers every path with a 301 redirect,
 * and records each listener callback in order. The first lookup follows the redirect, a repeat is
 * answered from the resolver's cache without a second server hit, and a lookup after the server
 * stops reports failure.
 */
package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ShortUrlResolverTest {

    private final List<String> results = new ArrayList<String>();

    private final ShortUrlListener listener = new ShortUrlListener() {
        @Override
        public void onResolved(String url) {
            results.add(url);
        }

        @Override
        public void onFailed(Exception e) {
            results.add("failed");
        }
    };

    @Test
    public void resolvesARedirectThenAnswersFromItsCacheAndFailsWhenTheServerIsGone() throws Exception {
        final AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port, which getAddress reports below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            exchange.getResponseHeaders().add("Location", "http://example.org/story" + exchange.getRequestURI().getPath());
            // Length -1 sends the 301 with no body. The Location header echoes the request path,
            // so /abc resolves to the story URL ending in /abc.
            exchange.sendResponseHeaders(301, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        ShortUrlResolver resolver = new ShortUrlResolver();

        resolver.unshort(base + "/abc", listener);
        awaitResults(1);
        assertEquals("http://example.org/story/abc", results.get(0));

        // No waiting here: the cached answer must arrive within unshort itself, and hits staying
        // at 1 shows the server was not asked again.
        resolver.unshort(base + "/abc", listener);
        assertEquals(2, results.size());
        assertEquals("http://example.org/story/abc", results.get(1));
        assertEquals(1, hits.get());

        server.stop(0);
        resolver.unshort(base + "/other", listener);
        awaitResults(3);
        assertEquals("failed", results.get(2));
    }

    private void awaitResults(int count) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, about five seconds in all, idling the main looper
        // each time so callbacks posted there are delivered.
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no callback", results.size() >= count);
    }
}
