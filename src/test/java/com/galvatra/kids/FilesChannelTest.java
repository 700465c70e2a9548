/*
 * Drives the channel's file features through ChannelHarness under Robolectric: word pack import,
 * listing, removal and online download, settings export and import, and the diagnostics report. A
 * picker-based call is sent first and stays pending. pick then delivers an activity result under
 * that picker's request code, and await collects the reply, so send must always come before pick.
 * Downloads are answered from the bodies map given to httpsFrom, which also records each request's
 * headers under its URL. Inside a test the store carries over from call to call, so later
 * assertions depend on the calls above them.
 */
package com.galvatra.kids;

import static com.galvatra.kids.ChannelTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.net.ResponseCache;
import java.nio.file.Files;
import java.util.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ControlStore;

/** Word packs, the settings backup and the diagnostics export: documents in and out through pickers. */
@RunWith(RobolectricTestRunner.class)
public class FilesChannelTest {
    /**
     * URL prefix of the mirror host, which is asked first for each term file; the raw host under
     * RAW is asked only when the mirror has no answer.
     */
    private static final String CDN = "https://cdn.jsdelivr.net/gh/example-user/pep-english-words@main/public/data/textbooks/";
    private static final String RAW = "https://raw.githubusercontent.com/example-user/pep-english-words/main/public/data/textbooks/";

    @After
    public void noCache() {
        // Clears the process-wide default ResponseCache after every test, so whatever the download
        // test left there cannot answer requests in other tests.
        ResponseCache.setDefault(null);
    }

    /**
     * One picker round trip: writes text into f unless text is null (left null for export
     * targets), sends the call, answers its picker with RESULT_OK and f's file URI, then waits for
     * the reply.
     */
    private static ChannelHarness.Reply picked(ChannelHarness h, String method, int request, File f, String text) throws Exception {
        if (text != null) Files.writeString(f.toPath(), text);
        ChannelHarness.Reply a = h.send(method, null);
        pick(h, request, Activity.RESULT_OK, Uri.fromFile(f));
        return h.await(a);
    }

    /**
     * Indexes the wordPacks list by each entry's id field; if two entries share an id, the later
     * one wins in the map.
     */
    private static Map<Object, Map<String, Object>> packs(ChannelHarness h) {
        Map<Object, Map<String, Object>> byId = new HashMap<>();
        for (Map<String, Object> p : h.<List<Map<String, Object>>>ok("wordPacks", null)) byId.put(p.get("id"), p);
        return byId;
    }

    @Test
    public void importListAndRemoveWordPacks() throws Exception {
        ChannelHarness h = new ChannelHarness();
        // The first import stays pending on its picker, so a second import answers busy instead of
        // opening another picker.
        ChannelHarness.Reply first = h.send("importWordPack", null);
        assertEquals("busy", h.call("importWordPack", null).code);
        // Cancelling the picker ends the pending import as a success whose value is null, not as
        // an error.
        pick(h, 0x5A17, Activity.RESULT_CANCELED, null);
        assertEquals("ok", h.await(first).kind);
        assertNull(first.value);

        // A valid pack answers its title; the id containing a space is kept as given and used as
        // the list key.
        ChannelHarness.Reply a = picked(h, "importWordPack", 0x5A17, new File(h.activity.getCacheDir(), "p.json"),
                "{\"id\":\"my pack\",\"title\":\"我的词库\",\"units\":[{\"id\":\"u1\",\"title\":\"Fruit\",\"grade\":5,"
                + "\"words\":[{\"en\":\"apple\",\"zh\":\"苹果\"},{\"en\":\"pear\",\"zh\":\"梨\"}]}]}");
        assertEquals("我的词库", a.value);
        Map<String, Object> mine = packs(h).get("my pack");
        // The list entry counts 2 words, lists grade 5 from its one unit, and marks the pack as
        // not builtin.
        assertEquals(List.of(2, List.of(5), false), List.of(mine.get("words"), mine.get("grades"), mine.get("builtin")));

        // Removing an imported pack answers true and drops it; removing the builtin basic-g3
        // answers false and leaves it listed.
        assertEquals(true, h.ok("removeWordPack", Map.of("id", "my pack")));
        assertFalse(packs(h).containsKey("my pack"));
        assertEquals(false, h.ok("removeWordPack", Map.of("id", "basic-g3")));
        assertTrue(packs(h).containsKey("basic-g3"));
    }

    @Test
    public void downloadMergesBothTermsWithSeparateUnits() throws Exception {
        ChannelHarness h = new ChannelHarness();
        h.ok("setStudy", Map.of("grade", 4, "subject", "english"));
        Map<String, String> bodies = new HashMap<>();
        Map<String, Map<String, List<String>>> requests = new HashMap<>();
        httpsFrom(bodies, requests);
        // Term 1 from the mirror; term 2 only from the raw repository (the mirror answers 404).
        bodies.put(CDN + "pep-primary-g4-s1.json", "{\"id\":\"pep-primary-g4-s1\",\"units\":["
                + "{\"title\":\"A\",\"words\":[{\"en\":\"window\",\"zh\":\"窗户\"},{\"en\":\"desk\",\"zh\":\"书桌\"}]},"
                + "{\"title\":\"B\",\"words\":[{\"en\":\"bag\",\"zh\":\"书包\"},{\"en\":\"what...\",\"zh\":\"什么\"},{\"en\":\"key\",\"zh\":\" \"}]}]}");
        bodies.put(RAW + "pep-primary-g4-s2.json",
                "{\"id\":\"pep-primary-g4-s2\",\"units\":[{\"title\":\"C\",\"words\":[{\"en\":\"library\",\"zh\":\"图书馆\"}]}]}");

        // The reply carries only the pack title, which is built from grade 4; the units go into
        // the study state.
        assertEquals(Map.of("title", "人教版英语 · 4 年级（在线）"), h.call("downloadWordPack", Map.of("grade", 4)).value);
        // Term 1 was found on the mirror, so the raw host is never asked for it; the mirror
        // request carries the TsonWordPack/1.0 User-Agent.
        assertEquals(List.of("TsonWordPack/1.0"), requests.get(CDN + "pep-primary-g4-s1.json").get("User-Agent"));
        assertFalse(requests.containsKey(RAW + "pep-primary-g4-s1.json"));
        Map<String, Object> state = h.ok("getState", null);
        // Units are keyed pep-g4|pepprimary-sN-uM by term and position within the term. Unit B
        // counts 1, not 3: of bag, what... and key (blank zh), only bag is kept.
        assertEquals(List.of(Map.of("key", "pep-g4|pepprimary-s1-u1", "title", "上· U1", "words", 2),
                Map.of("key", "pep-g4|pepprimary-s1-u2", "title", "上· U2", "words", 1),
                Map.of("key", "pep-g4|pepprimary-s2-u1", "title", "下· U1", "words", 1)), state.get("wordUnits"));

        // Neither host has grade 5: both terms are tried on both hosts, and the call fails.
        requests.clear();
        assertEquals("E_DOWNLOAD", h.call("downloadWordPack", Map.of("grade", 5)).code);
        // Two term files times two hosts gives 4 distinct URLs requested before the call gives up
        // with E_DOWNLOAD.
        assertEquals(4, requests.size());
    }

    @Test
    public void exportThenImportRestoresTheSettings() throws Exception {
        ChannelHarness h = new ChannelHarness();
        File dir = h.activity.getCacheDir();
        // One app, a 45-minute limit and grade 5 are the values the backup must later bring back.
        h.ok("setApps", Map.of("apps", List.of(Map.of("pkg", "com.game"))));
        h.ok("setDailyLimit", Map.of("minutes", 45));
        h.ok("setStudy", Map.of("grade", 5));

        ChannelHarness.Reply export = h.send("exportConfig", null);
        File backup = new File(dir, "backup.json");
        // pick hands back the intent the picker was opened with, so its action and MIME type can
        // be checked.
        Intent picker = pick(h, 0x5A19, Activity.RESULT_OK, Uri.fromFile(backup));
        assertEquals(Intent.ACTION_CREATE_DOCUMENT + " application/json", picker.getAction() + " " + picker.getType());
        assertEquals(Map.of("ok", true, "name", "backup.json"), h.await(export).value);
        // The policy object's key count is kept here to compare with the keys count the import
        // reports.
        JSONObject policy = new JSONObject(Files.readString(backup.toPath())).getJSONObject("policy");
        // The target lies in a folder that does not exist, so writing fails and the export answers
        // write_failed; picked writes nothing there because text is null.
        assertEquals("write_failed", picked(h, "exportConfig", 0x5A19, new File(dir, "none/b.json"), null).code);

        // These changes give the import something to undo.
        h.ok("setApps", Map.of("apps", List.of()));
        h.ok("setDailyLimit", Map.of("minutes", 10));
        ChannelHarness.Reply restored = h.send("importConfig", null);
        assertEquals("busy", h.call("importConfig", null).code);
        pick(h, 0x5A1A, Activity.RESULT_OK, Uri.fromFile(backup));
        h.await(restored);
        // The restore reports as many keys as the backup's policy holds and one app, matching the
        // single app exported.
        assertEquals(List.of(true, policy.length(), 1), List.of(restored.get("ok"), restored.get("keys"), restored.get("apps")));
        Map<String, Object> state = restored.get("state");
        // The 45 minutes and grade 5 come back, replacing the 10 minutes set in between.
        assertEquals(List.of(45, 5), List.of(state.get("dailyLimitMin"), state.get("grade")));

        // Bad files answer their reason and change nothing.
        File f = new File(dir, "bad.json");
        // Any schema other than tson/config@1 is refused with error schema.
        assertEquals("schema", picked(h, "importConfig", 0x5A1A, f, "{\"schema\":\"x\",\"policy\":{}}").get("error"));
        // apps is a JSON string holding an array whose second entry is an empty object; the whole
        // file is refused as bad_apps, so grade 3 is never applied and grade stays 5.
        ChannelHarness.Reply badApps = picked(h, "importConfig", 0x5A1A, f,
                "{\"schema\":\"tson/config@1\",\"policy\":{\"apps\":\"[{\\\"pkg\\\":\\\"a\\\"},{}]\",\"grade\":3}}");
        assertEquals(List.of(false, "bad_apps"), List.of(badApps.get("ok"), badApps.get("error")));
        assertEquals(5, ((Map<?, ?>) badApps.get("state")).get("grade"));

        // Every policy key is replaced: a value of the wrong type or an unknown key is dropped. A
        // daily limit of 0 clears the exhausted flag and keeps the imported difficulty mode.
        ControlStore.setDailyExhausted(true);
        ChannelHarness.Reply zero = picked(h, "importConfig", 0x5A1A, f, "{\"schema\":\"tson/config@1\",\"policy\":{\"apps\":\"[]\","
                + "\"daily_limit_min\":0,\"weekend_limit_min\":0,\"difficulty_mode\":\"auto\",\"grade\":\"five\",\"foo\":1}}");
        // Of the six policy keys, 4 are taken: apps, both limits and difficulty_mode; grade given
        // as a string and the unknown foo are dropped.
        assertEquals(4, zero.<Integer>get("keys").intValue());
        state = zero.get("state");
        // Grade reads 6 rather than the earlier 5, because the stored grade was replaced and the
        // string value dropped. limitTodayMin is the imported 0.
        assertEquals(List.of(6, 0, false, "auto"), List.of(state.get("grade"), state.get("limitTodayMin"),
                state.get("dailyExhausted"), state.get("difficultyMode")));

        ChannelHarness.Reply cancelled = h.send("importConfig", null);
        pick(h, 0x5A1A, Activity.RESULT_CANCELED, null);
        // Unlike a cancelled word pack import, a cancelled config import answers a map with ok
        // false and cancelled true.
        assertEquals(Map.of("ok", false, "cancelled", true), h.await(cancelled).value);

        // Without a document picker the export goes to the app's external files folder.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The fallback export needs no picker, so it answers at once through call.
        ChannelHarness.Reply fallback = h.call("exportConfig", null);
        assertEquals(true, fallback.get("fallback"));
        // The reply's name is the file inside getExternalFilesDir(null), and path is that file's
        // absolute path.
        File file = new File(h.activity.getExternalFilesDir(null), fallback.get("name"));
        assertEquals(file.getAbsolutePath(), fallback.get("path"));
        assertEquals("tson/config@1", new JSONObject(Files.readString(file.toPath())).get("schema"));
    }

    @Test
    public void flutterErrorsAreKeptAndExportedInTheDiagnostics() throws Exception {
        ChannelHarness h = new ChannelHarness();
        // The error is written to disk at once, as one file under files/crash.
        assertEquals(true, h.ok("reportFlutterError", Map.of("message", "boom", "stack", "at main.dart:1")));
        File[] crashes = new File(h.activity.getFilesDir(), "crash").listFiles();
        assertEquals(1, crashes.length);
        assertTrue(crashes[0].getName().matches("crash-[-0-9]+-flutter\\.txt"));
        // The crash file has a kind header, a --- separator line, then the message, a blank line
        // and the stack.
        assertTrue(Files.readString(crashes[0].toPath()).matches("(?s)kind: flutter\n.*---\nmessage: boom\n\nat main\\.dart:1"));

        ChannelHarness.Reply export = h.send("exportDiagnostics", null);
        File report = new File(h.activity.getCacheDir(), "diag.txt");
        // The diagnostics export opens its own picker under request code 0x5A1C, typed text/plain.
        Intent picker = pick(h, 0x5A1C, Activity.RESULT_OK, Uri.fromFile(report));
        assertEquals("text/plain", picker.getType());
        assertEquals(Map.of("ok", true, "name", "diag.txt"), h.await(export).value);
        String text = Files.readString(report.toPath());
        assertTrue(text.startsWith("答时 · 诊断报告\n"));
        // The report carries the version line and the message of the saved crash file, so earlier
        // crash files end up in the export.
        assertTrue(text.contains("版本：1.0.0\n") && text.contains("message: boom"));
    }
}
