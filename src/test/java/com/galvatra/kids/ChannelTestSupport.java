package com.galvatra.kids;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.*;

import org.robolectric.shadows.ShadowActivity;

import unnamed.MethodResult;

/** Later answers, document pickers, a loopback server and a stand-in for the fixed https hosts. */
final class ChannelTestSupport {
    /** An answer that records whether it was given on the main thread. */
    static final class Answer implements MethodResult {
        volatile String kind, code, message;
        volatile Object value;
        volatile boolean offMain;

        private void done(String k) {
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            kind = k;
        }

        @Override public void success(Object v) { value = v; done("ok"); }
        @Override public void error(String c, String m, Object d) { code = c; message = m; done("error"); }
        @Override public void notImplemented() { done("notImplemented"); }

        @SuppressWarnings("unchecked")
        <T> T get(String key) { return (T) ((Map<String, Object>) value).get(key); }
    }

    static Answer send(ChannelHarness h, String method, Map<String, ?> args) {
        Answer a = new Answer();
        h.activity.getFlutterEngine().channels.get(ChannelHarness.CHANNEL).invokeMethod(method, args, a);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Runs the main looper until the answer arrives; it must arrive on the main thread. */
    static Answer await(Answer a) throws InterruptedException {
        for (int i = 0; i < 3000 && a.kind == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (a.kind == null) Thread.sleep(10);
        }
        assertNotNull("no answer", a.kind);
        assertFalse("answered off the main thread", a.offMain);
        return a;
    }

    static Answer call(ChannelHarness h, String method, Map<String, ?> args) throws InterruptedException {
        return await(send(h, method, args));
    }

    /** Answers the pending picker as Android does (a null uri: no document). */
    static Intent pick(ChannelHarness h, int requestCode, int resultCode, Uri uri) {
        ShadowActivity.IntentForResult started = shadowOf(h.activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(h.activity).receiveResult(started.intent, resultCode, uri == null ? null : new Intent().setData(uri));
        return started.intent;
    }

    static HttpServer serve(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    static String base(HttpServer server) {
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
                requests.put(uri.toString(), headers);
                String body = bodies.get(uri.toString());
                Map<String, List<String>> head = new HashMap<>();
                head.put(null, List.of(body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK"));
                byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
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
