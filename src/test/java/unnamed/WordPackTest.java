package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galvatra.kids.ChannelHarness;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Issue 5 job 5: bundled word packs, importing a pack file, summaries, removal, the grade's units. */
@RunWith(RobolectricTestRunner.class)
public class WordPackTest {
    private static final String PACK = "{\"id\": \"my pack/g4\", \"title\": \"我的词库\", \"units\": ["
            + "{\"id\": \"g4s1-u1\", \"zh\": \"上· U1\", \"words\": ["
            + "{\"en\": \"cat\", \"zh\": \"（动物）猫；猫科\"}, {\"en\": \"desk\", \"zh\": \"书桌\"},"
            + "{\"en\": \"chair\", \"zh\": \"椅子，座位\"}, {\"en\": \"  \", \"zh\": \"空\"}, {\"en\": \"map\", \"zh\": \"。\"}]},"
            + "{\"id\": \"g4s2-u1\", \"title\": \"Unit 1\", \"words\": [{\"en\": \"window\", \"zh\": \"窗户\"}]}]}";

    /** Sends importWordPack and answers the document picker with the file (or cancels it when null). */
    private static ChannelHarness.Reply importFile(ChannelHarness h, File file) {
        ChannelHarness.Reply reply = h.send("importWordPack", null);
        ShadowActivity.IntentForResult picker = shadowOf(h.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        Intent data = file == null ? null : new Intent().setData(Uri.fromFile(file));
        shadowOf(h.activity).receiveResult(picker.intent, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        assertEquals("ok", reply.kind);
        return reply;
    }

    private static List<Object> field(List<Map<String, Object>> maps, String key) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : maps) out.add(m.get(key));
        return out;
    }

    @Test
    public void wordPacksLoadImportListAndRemove() throws Exception {
        ChannelHarness h = new ChannelHarness();
        // The bundled pack is loaded at start.
        List<Map<String, Object>> packs = h.ok("wordPacks", null);
        assertEquals(List.of(Map.of("id", "basic-g3", "title", "基础英语词汇 · 3 年级", "words", 57, "grades", List.of(3), "builtin", true)), packs);

        // Its units for grade 3, in the pack's order, with keys the word-unit setting takes.
        h.ok("setStudy", Map.of("grade", 3, "subject", "english"));
        List<Map<String, Object>> units = (List<Map<String, Object>>) h.<Map<String, Object>>ok("getState", null).get("wordUnits");
        assertEquals(List.of("basic-g3|u1", "basic-g3|u2", "basic-g3|u3", "basic-g3|u4", "basic-g3|u5", "basic-g3|u6"), field(units, "key"));
        assertEquals(Map.of("key", "basic-g3|u2", "title", "U2 动物", "words", 10), units.get(1));

        // Cancelled pick, and a file without id or units: nothing imported.
        assertNull(importFile(h, null).value);
        File bad = new File(h.activity.getCacheDir(), "bad.json");
        Files.write(bad.toPath(), "{\"title\": \"x\", \"units\": []}".getBytes(StandardCharsets.UTF_8));
        assertNull(importFile(h, bad).value);

        // A pack file: saved under a safe name, grade and term from the unit ids, meanings cleaned.
        File src = new File(h.activity.getCacheDir(), "pick.json");
        Files.write(src.toPath(), PACK.getBytes(StandardCharsets.UTF_8));
        assertEquals("我的词库", importFile(h, src).value);
        File saved = new File(h.activity.getFilesDir(), "wordpacks/my_pack_g4.json");
        assertTrue(saved.exists());
        packs = h.ok("wordPacks", null);
        assertEquals(List.of("basic-g3", "my pack/g4"), field(packs, "id"));
        assertEquals(Map.of("id", "my pack/g4", "title", "我的词库", "words", 4, "grades", List.of(4), "builtin", false), packs.get(1));
        List<String> meanings = new ArrayList<>();
        for (Object o : (List) WordPackManager.packsById.get("my pack/g4")) meanings.add(((WordEntry) o).chinese);
        assertEquals(List.of("猫", "书桌", "椅子", "窗户"), meanings);

        h.ok("setStudy", Map.of("grade", 4, "subject", "english"));
        units = (List<Map<String, Object>>) h.<Map<String, Object>>ok("getState", null).get("wordUnits");
        assertEquals(List.of(Map.of("key", "my pack/g4|g4s1-u1", "title", "上· U1", "words", 3),
                Map.of("key", "my pack/g4|g4s2-u1", "title", "Unit 1", "words", 1)), units);

        // A bundled pack cannot be removed; an imported one can, file and all.
        assertEquals(false, h.ok("removeWordPack", Map.of("id", "basic-g3")));
        assertEquals(true, h.ok("removeWordPack", Map.of("id", "my pack/g4")));
        assertFalse(saved.exists());
        assertEquals(List.of("basic-g3"), field(h.ok("wordPacks", null), "id"));
        assertEquals(List.of(), h.<Map<String, Object>>ok("getState", null).get("wordUnits"));
        assertEquals(false, h.ok("removeWordPack", Map.of("id", "my pack/g4")));
    }
}
