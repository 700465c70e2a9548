/*
 * Keeps a process-wide list of quiz questions, capped at 240, and persists it as a JSON array in
 * the app's files directory. Each public operation except clearPool takes the shared lock, loads
 * the file on first use, changes the list and then calls savePool. savePool serializes a snapshot
 * on the caller's thread and hands the write to a single daemon thread. appContext must be set
 * before the first call, because initialized is set even when no file can be resolved.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 题库：上限 240 题，持久化到 filesDir/quiz_pool.json。
 */
public final class QuizPool {

    private static final int MAX = 240;
    private static final String FILE = "quiz_pool.json";
    public static final ArrayList<QuizQuestion> pool = new ArrayList<>();
    public static final Object lock = new Object();
    public static Context appContext;
    /** One daemon writer thread, so snapshots reach the file in the order they were taken. */
    private static final ExecutorService writer = Executors.newSingleThreadExecutor(task -> {
        Thread t = new Thread(task);
        t.setDaemon(true);
        return t;
    });
    public static boolean initialized;

    /** 把题写入本地题库；同题去重，超 240 淘汰最老 */
    public static int addToPool(List<QuizQuestion> incoming) {
        synchronized (lock) {
            if (!initialized) loadPool();
            int added = 0;
            // Keys are stems passed through StringUtils.trim. Seeding the set from the pool, and
            // adding incoming keys as they pass, also drops duplicates within one batch; empty
            // keys are skipped.
            java.util.Set<String> seen = new java.util.LinkedHashSet<>();
            for (QuizQuestion q : pool) {
                seen.add(StringUtils.trim(q.stem).toString());
            }
            for (QuizQuestion q : incoming) {
                String key = StringUtils.trim(q.stem).toString();
                if (key.length() == 0 || !seen.add(key)) continue;
                pool.add(q);
                added++;
            }
            // Oldest entries sit at index 0. Example: 239 questions plus 3 new ones gives 242, so
            // the two oldest are removed and the method still returns 3.
            while (pool.size() > MAX) {
                pool.remove(0);
            }
            // The file is rewritten only when something was added, so a batch made only of
            // duplicates leaves it untouched.
            if (added > 0) {
                savePool();
                android.util.Log.i("TsonPool", "题池 +" + added + "，当前 " + pool.size() + "/" + MAX);
            }
            return added;
        }
    }

    /** 统计某科目的题数；subjectTag 为 null 时返回总数 */
    public static int countBySubject(String subjectTag) {
        synchronized (lock) {
            if (!initialized) loadPool();
            if (subjectTag == null) return pool.size();
            int n = 0;
            for (QuizQuestion q : pool) {
                if (java.util.Objects.equals(q.subjectTag, subjectTag)) n++;
            }
            return n;
        }
    }

    /** 移除第一个匹配谓词的题，返回该题或 null */
    public static QuizQuestion removeFirstMatching(ValueSelector match) {
        synchronized (lock) {
            if (!initialized) loadPool();
            int idx = -1;
            for (int i = 0; i < pool.size(); i++) {
                // The predicate must return a Boolean; a null result fails on unboxing.
                if ((Boolean) match.invoke(pool.get(i))) {
                    idx = i;
                    break;
                }
            }
            if (idx < 0) return null;
            QuizQuestion q = pool.remove(idx);
            savePool();
            return q;
        }
    }

    public static void clearPool() {
        synchronized (lock) {
            pool.clear();
            savePool();
            android.util.Log.i("TsonPool", "题池已清空");
        }
    }

    public static void loadPool() {
        // Set first, so a missing file, a null appContext or a parse error still counts as loaded
        // and is not retried.
        initialized = true;
        File file = resolveFile();
        if (file == null || !file.exists()) return;
        Object savedError;
        try {
            JSONArray arr = new JSONArray(IoUtils.readText(file));
            for (int i = 0; i < arr.length(); i++) {
                QuizQuestion q = parseQuestion(arr.getJSONObject(i));
                // Entries that parseQuestion rejects are skipped one at a time; a throw partway
                // keeps the questions already added and is logged as a warning.
                if (q != null) pool.add(q);
            }
            savedError = android.util.Log.i("TsonPool", "题池载入 " + pool.size() + " 题");
        } catch (Throwable e) {
            savedError = new Failure(e);
        }
        Throwable error = FailureUtils.getFailureCause(savedError);
        if (error != null) {
            android.util.Log.w("TsonPool", "题池读取失败，按空池处理: " + error.getMessage());
        }
    }

    /**
     * Reads pool without locking, so callers must already hold lock. Any exception, checked or
     * not, is rethrown unchecked through sneakyThrow.
     */
    public static void savePool() {
        try {
            final File file = resolveFile();
            if (file == null) return;
            JSONArray arr = new JSONArray();
            for (QuizQuestion q : pool) {
                JSONObject o = new JSONObject();
                o.put("id", q.id);
                o.put("stem", q.stem);
                o.put("options", new JSONArray(q.options));
                o.put("answer", q.answerIndex);
                o.put("topic", q.topic);
                o.put("difficulty", q.difficulty);
                o.put("subject", q.subjectTag);
                o.put("source", q.source);
                arr.put(o);
            }
            // The string is built here, so later changes to pool cannot alter what this write
            // contains.
            final String snapshot = arr.toString();
            // 后台守护线程依次写盘
            writer.execute(new TaskRunnable(5, file, snapshot));
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static File resolveFile() {
        return appContext != null ? new File(appContext.getFilesDir(), FILE) : null;
    }

    public static QuizQuestion parseQuestion(JSONObject o) {
        Object saved;
        try {
            JSONArray opts = o.getJSONArray("options");
            ArrayList<String> options = new ArrayList<>(opts.length());
            int i = 0;
            while (i < opts.length()) {
                options.add(opts.getString(i));
                i++;
            }
            int answer = o.optInt("answer", -1);
            // Needs at least two options and an answer index inside them. A missing answer
            // defaults to -1, so options [a,b,c] with no answer, or with answer 3, returns null.
            if (options.size() < 2 || answer < 0 || answer >= options.size()) {
                return null;
            }
            // Missing topic, difficulty, subject and source take defaults, and difficulty is
            // clamped to 1..3 by coerceInRange. A missing id or stem throws, and the question
            // comes back null.
            saved = new QuizQuestion(
                o.getString("id"),
                o.getString("stem"),
                options,
                answer,
                o.optString("topic", "复习"),
                AppIntegrityGuard.coerceInRange(o.optInt("difficulty", 2), 1, 3),
                "ai",
                o.optString("subject", "chinese"),
                o.optString("source", "ai"),
                null, 512
            );
        } catch (Throwable e) {
            saved = new Failure(e);
        }
        return saved instanceof Failure ? null : (QuizQuestion) saved;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
