/*
 * Tests QuizPool's removal of duplicate stems after trimming, its per-subject counts, its
 * 240-question cap, and saving to and loading from quiz_pool.json in filesDir. The pool is written
 * on a background thread, so awaitFile polls the file until it parses to the expected length.
 * reload empties the static pool and clears its initialized flag under the lock; the next access
 * then loads the pool from the file. The second test checks that a quick add followed by a clear
 * leaves the empty pool in the file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.galvatra.kids.ChannelHarness;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 5 job 4: the question pool's counts, clearing, quiz_pool.json and loading it again. */
@RunWith(RobolectricTestRunner.class)
public class QuizPoolTest {
    private static QuizQuestion q(String id, String stem, String subject) {
        // Every test question has the same four options, answer 2 and difficulty 2; only id, stem
        // and subject vary.
        return new QuizQuestion(id, stem, List.of("一", "二", "三", "四"), 2, "复习", 2, "ai", subject, "ai", null);
    }

    /** Waits for the pool's background write to leave this many questions in the file. */
    private static JSONArray awaitFile(File file, int count) throws Exception {
        // A ten-second deadline measured with nanoTime, which does not jump when the wall clock
        // changes.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            if (file.exists()) {
                try {
                    JSONArray a = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    // A file of any other length is another snapshot, so the loop keeps waiting.
                    if (a.length() == count) return a;
                } catch (org.json.JSONException partlyWritten) {
                    // the writer is still at it
                }
            }
            if (System.nanoTime() > end) throw new AssertionError("quiz_pool.json never held " + count);
            Thread.sleep(10);
        }
    }

    private static void reload() {
        synchronized (QuizPool.lock) {
            QuizPool.pool.clear();
            // With initialized false, the next pool call loads the list from quiz_pool.json again.
            QuizPool.initialized = false;
        }
    }

    @Test
    public void poolCountsClearsSavesAndLoads() throws Exception {
        ChannelHarness h = new ChannelHarness();
        File file = new File(h.activity.getFilesDir(), "quiz_pool.json");
        // clearPool returns the state, whose pool map holds the total and the count for each
        // subject.
        Map<String, Object> state = h.ok("clearPool", null);
        assertEquals(Map.of("total", 0, "chinese", 0, "english", 0, "math", 0), state.get("pool"));
        awaitFile(file, 0);

        // A repeated stem (after trimming) is not added twice.
        List<QuizQuestion> added = List.of(q("c1", "「守株待兔」告诉我们什么？", "chinese"), q("c2", "「画蛇添足」比喻什么？", "chinese"),
                q("m1", "12 × 3 = ?", "math"), q("e1", "Which one is a colour?", "english"));
        List<QuizQuestion> incoming = new ArrayList<>(added);
        // Same stem as c1 with padding, so it is dropped after trimming and 4 of the 5 are added.
        incoming.add(q("c9", "  「守株待兔」告诉我们什么？ ", "chinese"));
        assertEquals(4, QuizPool.addToPool(incoming));
        state = h.ok("getState", null);
        assertEquals(Map.of("total", 4, "chinese", 2, "english", 1, "math", 1), state.get("pool"));
        assertEquals(2, QuizPool.countBySubject("chinese"));
        // A null subject counts every question.
        assertEquals(4, QuizPool.countBySubject(null));

        // Saved, and loaded again as the same questions.
        awaitFile(file, 4);
        reload();
        assertEquals(1, QuizPool.countBySubject("math"));
        // Equality with the original list shows that every field, and the order, survive the trip
        // through the file.
        assertEquals(added, QuizPool.pool);

        // Loading drops broken entries and fills in defaults.
        Files.write(file.toPath(), ("[{\"id\":\"a\",\"stem\":\"一个选项\",\"options\":[\"x\"],\"answer\":0},"
                + "{\"id\":\"b\",\"stem\":\"没有答案\",\"options\":[\"x\",\"y\"]},"
                + "{\"id\":\"c\",\"stem\":\"好题\",\"options\":[\"x\",\"y\"],\"answer\":1,\"difficulty\":9}]").getBytes(StandardCharsets.UTF_8));
        reload();
        assertEquals(1, QuizPool.countBySubject(null));
        // Only c is kept. Its difficulty 9 becomes 3, and the fields it lacks are filled with
        // defaults, with chinese as the subject.
        assertEquals(new QuizQuestion("c", "好题", List.of("x", "y"), 1, "复习", 3, "ai", "chinese", "ai", null), QuizPool.pool.get(0));

        // At most 240 are kept; the oldest go first.
        List<QuizQuestion> many = new ArrayList<>();
        for (int i = 0; i < 250; i++) many.add(q("n" + i, "第 " + i + " 题", "math"));
        // addToPool reports all 250 as added, then keeps the newest 240; the first ten are
        // dropped, so n10 is now first.
        assertEquals(250, QuizPool.addToPool(many));
        assertEquals(240, QuizPool.countBySubject(null));
        assertEquals("n10", QuizPool.pool.get(0).id);
        awaitFile(file, 240);

        state = h.ok("clearPool", null);
        assertEquals(Map.of("total", 0, "chinese", 0, "english", 0, "math", 0), state.get("pool"));
        awaitFile(file, 0);
        reload();
        assertEquals(0, QuizPool.countBySubject(null));
    }

    /** Each change's write lands in order, so an older, larger snapshot never overwrites a newer one. */
    @Test
    public void quickChangesLeaveTheLastPoolInTheFile() throws Exception {
        ChannelHarness h = new ChannelHarness();
        File file = new File(h.activity.getFilesDir(), "quiz_pool.json");
        List<QuizQuestion> many = new ArrayList<>();
        // The long stems make each 240-question write large, so a full-pool write takes longer
        // than the empty write that follows it.
        for (int i = 0; i < 240; i++) many.add(q("n" + i, "第 " + i + " 题：" + "很长的题干".repeat(100), "math"));
        for (int round = 0; round < 10; round++) {
            // Deleting the file first means awaitFile can only see a write from this round.
            Files.deleteIfExists(file.toPath());
            assertEquals(240, QuizPool.addToPool(many));
            QuizPool.clearPool();
            awaitFile(file, 0);
            // Waiting after the empty file appears gives a late full-pool write time to land
            // before the file is read again.
            Thread.sleep(200);
            assertEquals("[]", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
    }
}
