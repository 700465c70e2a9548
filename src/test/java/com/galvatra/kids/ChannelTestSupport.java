/*
 * Static helpers shared by the channel tests. pick answers the activity's pending picker, and
 * serve with base starts a loopback HttpServer on a free port and gives its address. httpsFrom
 * installs a process-wide ResponseCache, so the app's HTTPS GETs are answered from a map and their
 * headers are recorded. The cache stays in place for the whole JVM until it is reset, so it can
 * affect later tests.
 */
package com.galvatra.kids;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.*;

import org.robolectric.shadows.ShadowActivity;

/** Document pickers, a loopback server and a stand-in for the fixed https hosts. */
final class ChannelTestSupport {
    /** Answers the pending picker as Android does (a null uri: no document). */
    static Intent pick(ChannelHarness h, int requestCode, int resultCode, Uri uri) {
        // Takes the next activity started for a result; the assertion fails the test if it was
        // started with another request code.
        ShadowActivity.IntentForResult started = shadowOf(h.activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // A null uri delivers a null data intent, so the app sees a result without a document.
        shadowOf(h.activity).receiveResult(started.intent, resultCode, uri == null ? null : new Intent().setData(uri));
        return started.intent;
    }

    static HttpServer serve(HttpHandler handler) throws IOException {
        // Port 0 lets the system choose a free port; backlog 0 leaves the queue length to the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    static String base(HttpServer server) {
        // The port is the one the system chose in serve, so each test gets its own address.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Serves https GETs from the map (404 for any other address) through the JDK's response cache,
     * so the app's own HttpURLConnection code runs without the network; records request headers.
     * Reset with ResponseCache.setDefault(null).
     */
    static void httpsFrom(Map<String, String> bodies, Map<String, Map<String, List<String>>> requests) {
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                // Headers are stored for every address asked for, including ones that get a 404; a
                // repeated request to the same address overwrites the earlier entry.
                requests.put(uri.toString(), headers);
                String body = bodies.get(uri.toString());
                Map<String, List<String>> head = new HashMap<>();
                // HttpURLConnection reads the status line from the entry under the null key, and
                // that line decides between 200 and 404.
                head.put(null, List.of(body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK"));
                byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
                // A secure cache response is returned because the connections are https; it
                // reports a cipher suite and an empty server chain so the connection can answer
                // those queries.
                return new SecureCacheResponse() {
                    @Override public Map<String, List<String>> getHeaders() { return head; }
                    @Override public InputStream getBody() { return new ByteArrayInputStream(bytes); }
                    @Override public String getCipherSuite() { return "TLS_AES_128_GCM_SHA256"; }
                    @Override public List<Certificate> getLocalCertificateChain() { return null; }
                    @Override public List<Certificate> getServerCertificateChain() { return List.of(); }
                    @Override public Principal getPeerPrincipal() { return null; }
                    @Override public Principal getLocalPrincipal() { return null; }
                };
            }

            @Override
            public CacheRequest put(URI uri, URLConnection conn) { return null; }
        });
    }
}
