/*
 * Robolectric tests that drive the app's update channel calls through a ChannelHarness and check
 * both the replies and the intents the activity starts. updateCheck reads a JSON manifest whose
 * body comes from a URL-keyed map given to httpsFrom. updateDownload fetches from a local
 * HttpServer and checks a SHA-256 digest. updateInstall and pickApk each end by starting a
 * package-installer view intent, and installer reads that intent's content URI back. After each
 * test the JVM-wide default ResponseCache is cleared.
 */
package com.galvatra.kids;

import static com.galvatra.kids.ChannelTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.ResponseCache;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Update check, download and install, a picked APK, and the install permission. */
@RunWith(RobolectricTestRunner.class)
public class UpdateChannelTest {
    /**
     * Manifest URL used as the key in the updateCheck test's bodies map, which is matched on the
     * full URL.
     */
    private static final String MANIFEST = "https://updates.example/app/update.json";
    /**
     * Arbitrary bytes used as the package file; the tests only hash them and compare them byte for
     * byte, so they need not be a real APK.
     */
    private static final byte[] APK = "PK fake apk bytes".getBytes(StandardCharsets.UTF_8);

    @After
    public void noCache() {
        // ResponseCache.setDefault is static for the whole JVM, so a cache left in place would
        // still be used by URL fetches in later tests.
        ResponseCache.setDefault(null);
    }

    /** Checks the installer intent that was started and returns the bytes its content:// URI serves. */
    private static byte[] installer(ChannelHarness h) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call consumes one install
        // intent; a second call for the same install would find none.
        Intent intent = shadowOf(h.activity).getNextStartedActivity();
        // Action and MIME type are joined into one string so that a failure shows both values at
        // once.
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", intent.getAction() + " " + intent.getType());
        assertTrue(intent.getData().toString().startsWith("content://com.galvatra.kids.fileprovider/"));
        // The flags are compared for equality, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        // Reading through the content resolver proves that the file provider really serves the
        // file, not just that a URI was built.
        try (InputStream in = h.activity.getContentResolver().openInputStream(intent.getData())) {
            return in.readAllBytes();
        }
    }

    @Test
    public void updateCheckReadsTheManifest() throws Exception {
        ChannelHarness h = new ChannelHarness();
        Map<String, String> bodies = new HashMap<>();
        // The maps are used live: later put and clear calls on bodies change what the next
        // updateCheck sees.
        httpsFrom(bodies, new HashMap<>());
        // 64 hex characters, the length of a SHA-256 digest in hex.
        String sha = "AB".repeat(32);
        bodies.put(MANIFEST, "{\"latest\":{\"versionCode\":2,\"versionName\":\"1.1.0\",\"url\":\"https://updates.example/a.apk\","
                + "\"sha256\":\"" + sha + "\",\"notes\":\"修复\"}}");
        // latestCode and currentCode come back as Long, so the expected values must be 2L and 1L;
        // Integer values would make the maps unequal.
        Map<String, Object> expected = new HashMap<>(Map.of("ok", true, "hasUpdate", true, "latestCode", 2L,
                "latestName", "1.1.0", "url", "https://updates.example/a.apk", "sha256", sha, "notes", "修复",
                "currentVersion", "1.0.0", "currentCode", 1L));
        // Map.of rejects null values, so the null error entry is added afterwards to the HashMap
        // copy.
        expected.put("error", null);
        assertEquals(expected, h.call("updateCheck", null).value);

        // A plain-http download address or no manifest at all is not an update.
        bodies.put(MANIFEST, "{\"latest\":{\"versionCode\":2,\"url\":\"http://updates.example/a.apk\",\"sha256\":\"" + sha + "\"}}");
        // A download URL that uses plain http makes the whole manifest invalid.
        assertEquals("bad_manifest", h.call("updateCheck", null).get("error"));
        // With no body mapped for the manifest URL the fetch fails, and that is reported as a
        // network error rather than as bad_manifest.
        bodies.clear();
        ChannelHarness.Reply missing = h.call("updateCheck", null);
        assertEquals(List.of(false, false, "network"), List.of(missing.get("ok"), missing.get("hasUpdate"), missing.get("error")));
    }

    @Test
    public void downloadChecksTheSha256AndInstallsThroughTheFileProvider() throws Exception {
        ChannelHarness h = new ChannelHarness();
        // Serves APK only at /app.apk; any other path gets 404 with length -1, which in HttpServer
        // means the response has no body.
        HttpServer server = serve(exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/app.apk");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? APK.length : -1);
            if (found) exchange.getResponseBody().write(APK);
            exchange.close();
        });
        try {
            String url = base(server) + "/app.apk";
            // The expected digest is the upper-case hex form of the SHA-256 of APK.
            String sha = HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(APK));
            // The download is saved to a fixed file under filesDir/updates, and the reply's path
            // must match it exactly.
            File apk = new File(h.activity.getFilesDir(), "updates/update.apk");
            assertEquals(Map.of("ok", true, "path", apk.getAbsolutePath()),
                    h.call("updateDownload", Map.of("url", url, "sha256", sha)).value);
            assertEquals(true, h.ok("updateInstall", Map.of("path", apk.getAbsolutePath())));
            assertArrayEquals(APK, installer(h));

            // A digest that does not match gives the code checksum, and the next assert shows the
            // downloaded file is deleted.
            assertEquals("checksum", h.call("updateDownload", Map.of("url", url, "sha256", "00".repeat(32))).code);
            assertFalse(apk.exists());
            // No sha256 is passed here because the 404 fails the request first; the reply carries
            // the code network and the message HTTP 404.
            ChannelHarness.Reply notFound = h.call("updateDownload", Map.of("url", url + "x"));
            assertEquals("network HTTP 404", notFound.code + " " + notFound.message);
        } finally {
            server.stop(0);
        }
        // A blank url is rejected as bad_args; this runs after the server has stopped.
        assertEquals("bad_args", h.call("updateDownload", Map.of("url", " ")).code);
        // Installing from a path that does not exist gives the code missing.
        assertEquals("missing", h.call("updateInstall", Map.of("path", "/no/such.apk")).code);
    }

    @Test
    public void pickedApkIsInstalledAndInstallPermissionIsOpened() throws Exception {
        ChannelHarness h = new ChannelHarness();
        File source = new File(h.activity.getCacheDir(), "downloaded.apk");
        // The file is written before the pick so that the read after the pick succeeds.
        Files.write(source.toPath(), APK);
        // send returns at once with a pending reply; the reply's value only appears after pick
        // delivers the picker result and await waits for it.
        ChannelHarness.Reply picked = h.send("pickApk", null);
        // Delivers a successful result with request code 0x5A1B and the file's URI, and returns
        // the picker intent the activity started.
        Intent picker = pick(h, 0x5A1B, Activity.RESULT_OK, Uri.fromFile(source));
        assertEquals("application/vnd.android.package-archive", picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)[0]);
        assertEquals(Map.of("ok", true, "cancelled", false), h.await(picked).value);
        assertArrayEquals(APK, installer(h));

        ChannelHarness.Reply unreadable = h.send("pickApk", null);
        // A file URI that points at nothing makes the read fail, and the reply's code is
        // read_failed.
        pick(h, 0x5A1B, Activity.RESULT_OK, Uri.fromFile(new File(h.activity.getCacheDir(), "gone.apk")));
        assertEquals("read_failed", h.await(unreadable).code);

        // The result follows the package manager's setting: false at first, and true once the
        // shadow allows install requests.
        assertEquals(false, h.ok("canInstallPackages", null));
        shadowOf(h.activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(true, h.ok("canInstallPackages", null));
        assertEquals(true, h.ok("openInstallPermission", null));
        // openInstallPermission opens the unknown-sources settings screen with this package's URI
        // as its data.
        Intent settings = shadowOf(h.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals(Uri.parse("package:com.galvatra.kids"), settings.getData());
    }
}
