/*
 * Runs one of two jobs, chosen by kind. Kind 0 forwards value and argument to the listener of a
 * DeliveryQueue. Kind 1 fetches each textbook JSON that WordPackManager.packIdsForGrade lists for
 * a grade, trying two URLs per id. It then filters and merges their units into one pack, writes
 * the pack under files/wordpacks, reloads WordPackManager's packs under its lock and reads back
 * the pack's title. The title is posted with the MethodResult to the activity's UI thread through
 * a TaskRunnable; when nothing usable was fetched or saved, the posted title is null.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galvatra.kids.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runnable with two modes: handing a value to a {@link DeliveryQueue}'s listener, or downloading
 * the PEP word pack of a grade and passing the result to a callback on the UI thread.
 */
public final class WordPackDownloader implements Runnable {
    /**
     * Selects the job in run: 0 delivers to a DeliveryQueue listener, and any other value takes
     * the download path, which this class sets as 1.
     */
    public final int kind;
    /**
     * Grade number in download mode; the integer passed to the listener in delivery mode.
     */
    public final int value;
    /**
     * MainActivity in download mode, DeliveryQueue in delivery mode; run casts it according to
     * kind.
     */
    public final Object receiver;
    /**
     * MethodResult callback in download mode; the payload handed unchanged to the listener in
     * delivery mode.
     */
    public final Object argument;

    /**
     * Download mode: run makes blocking network calls, which Android refuses on the main thread,
     * so this form is meant to run on a background thread; run finishes by posting to the
     * activity's UI thread.
     */
    public WordPackDownloader(int grade, MainActivity activity, MethodResult done) {
        kind = 1;
        this.value = grade;
        this.receiver = activity;
        this.argument = done;
    }

    /**
     * Delivery mode: run calls receiver.listener.onResult(value, argument) on whatever thread
     * executes it.
     */
    public WordPackDownloader(DeliveryQueue receiver, int value, Object argument) {
        kind = 0;
        this.receiver = receiver;
        this.value = value;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Every throwable, checked ones included, goes to rethrow, so it leaves run without being
        // wrapped.
        try {
            switch (this.kind) {
                case 0:
                    {
                        DeliveryQueue queue = (DeliveryQueue) this.receiver;
                        queue.listener.onResult(this.value, this.argument);
                        return;
                    }
                default:
                    {
                        int grade = this.value;
                        Activity activity = (MainActivity) this.receiver;
                        MethodResult done = (MethodResult) this.argument;
                        // A null id list skips all downloading and leads straight to posting a
                        // null title.
                        Iterable ids = WordPackManager.packIdsForGrade(grade);
                        String title = null;
                        if (ids != null) {
                            // Holds one body for each id that some source returned; ids with no
                            // usable body are dropped, so this list can be shorter than the id
                            // list.
                            ArrayList<String> texts = new ArrayList<>();
                            Iterator idIter = ids.iterator();
                            while (idIter.hasNext()) {
                                String id = (String) idIter.next();
                                String text = null;
                                // Mirror first, raw repository as fallback
                                Iterator urlIter = CollectionUtils.listOf(new String[] {
                                        "https://cdn.jsdelivr.net/gh/example-user/pep-english-words@main/public/data/textbooks/" + id + ".json",
                                        "https://raw.githubusercontent.com/example-user/pep-english-words/main/public/data/textbooks/" + id + ".json"})
                                        .iterator();
                                while (urlIter.hasNext()) {
                                    String url = (String) urlIter.next();
                                    // body ends up as the text, as null for a non-200 status or a
                                    // blank body, or as a Failure wrapping any exception from
                                    // connecting or reading.
                                    Object body;
                                    try {
                                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                                        conn.setConnectTimeout(12000);
                                        conn.setReadTimeout(20000);
                                        conn.setInstanceFollowRedirects(true);
                                        conn.setRequestProperty("User-Agent", "TsonWordPack/1.0");
                                        // Asks for an unencoded body, so the stream can be decoded
                                        // directly as UTF-8 text.
                                        conn.setRequestProperty("Accept-Encoding", "identity");
                                        try {
                                            if (conn.getResponseCode() == 200) {
                                                String responseBody;
                                                try (BufferedReader reader =
                                                        new BufferedReader(
                                                                new InputStreamReader(
                                                                        conn.getInputStream(), StandardCharsets.UTF_8),
                                                                8192)) {
                                                    responseBody = IoUtils.readText(reader);
                                                }
                                                body =
                                                        StringUtils.isBlank(responseBody)
                                                                ? null
                                                                : responseBody;
                                            } else {
                                                body = null;
                                            }
                                        } finally {
                                            // Runs whether or not reading succeeded, so each
                                            // attempt releases its connection before the next URL
                                            // is tried.
                                            conn.disconnect();
                                        }
                                    } catch (Throwable e) {
                                        body = new Failure(e);
                                    }
                                    // A Failure's cause is logged with its URL; the Failure is
                                    // then turned into null so the loop falls through to the next
                                    // source.
                                    Throwable error = FailureUtils.getFailureCause(body);
                                    if (error != null) {
                                        Log.w("TsonWordPack", "下载失败 " + url + ": " + error.getMessage());
                                    }
                                    if (body instanceof Failure) {
                                        body = null;
                                    }
                                    String result = (String) body;
                                    // The first source that gives a non-null body wins, and the
                                    // remaining URL is not tried.
                                    if (result == null) continue;
                                    text = result;
                                    break;
                                }
                                if (text != null) {
                                    texts.add(text);
                                }
                            }
                            if (texts.isEmpty()) {
                                // With no text from any source, nothing is written and the title
                                // stays null.
                                Log.w("TsonWordPack", "人教 " + grade + " 年级下载失败：两个源都不可达");
                            } else {
                                // Pack id for the merged JSON; the file name and title lookup
                                // below compute the same call again.
                                String packId = WordPackManager.pepPackId(grade);
                                JSONArray mergedUnits = new JSONArray();
                                // Running total of kept words across all units; if it is still
                                // zero after the loop, no pack is built or saved.
                                int kept = 0;
                                Iterator textIter = texts.iterator();
                                while (textIter.hasNext()) {
                                    String t = (String) textIter.next();
                                    Object parsed;
                                    // A body that is not a JSON object becomes null and is
                                    // skipped, so one bad file does not stop the other ids of the
                                    // grade.
                                    try {
                                        parsed = new JSONObject(t);
                                    } catch (Throwable e) {
                                        parsed = new Failure(e);
                                    }
                                    if (parsed instanceof Failure) {
                                        parsed = null;
                                    }
                                    JSONObject obj = (JSONObject) parsed;
                                    if (obj != null) {
                                        String id = obj.optString("id");
                                        // Term number (1 or 2) is taken from the "-s" part of the id
                                        Pattern pattern = Pattern.compile("-g(\\d+)-s([12])");
                                        Matcher matcher = pattern.matcher(id);
                                        // Example: an id containing "-g3-s2" gives group 2 = "2",
                                        // so term is 2; an id without the pattern, such as one
                                        // with "-s3", leaves term 0.
                                        RegexMatch match = IoUtils.findMatch(matcher, 0, id);
                                        int term;
                                        String termDigit;
                                        Integer termValue;
                                        if (match != null
                                                && (termDigit = (String) ((GroupList) match.groups()).get(2)) != null
                                                && (termValue = NumberParsing.toIntOrNull(termDigit)) != null) {
                                            term = termValue;
                                        } else {
                                            term = 0;
                                        }
                                        String termLabel;
                                        // Term 1 labels units 上·, term 2 labels them 下· and term 0
                                        // labels them 全册·; for example, term 2 unit 4 gets zh "下·
                                        // U4".
                                        if (term > 0) {
                                            termLabel = (term == 1 ? "上" : "下").concat("·");
                                        } else {
                                            termLabel = "全册·";
                                        }
                                        JSONArray units = obj.optJSONArray("units");
                                        if (units != null) {
                                            int i = 0;
                                            // Unit numbers count every position in the source
                                            // array, including null units and units whose words
                                            // are all dropped, so numbering follows the source
                                            // order.
                                            int n = units.length();
                                            while (i < n) {
                                                JSONObject unit = units.optJSONObject(i);
                                                JSONArray words =
                                                        unit != null ? unit.optJSONArray("words") : null;
                                                if (words != null) {
                                                    JSONArray keptWords = new JSONArray();
                                                    int j = 0;
                                                    for (int count = words.length(); j < count; ++j) {
                                                        JSONObject w = words.optJSONObject(j);
                                                        if (w != null) {
                                                            String en = StringUtils.trim(w.optString("en")).toString();
                                                            // A word is kept only if its trimmed English is
                                                            // non-empty and ends neither in three dots nor in an
                                                            // ellipsis character, and its cleaned Chinese is
                                                            // non-empty; phonetic may be empty.
                                                            if (en.length() != 0
                                                                    && !StringUtils.endsWith(en, "...", false)
                                                                    && !StringUtils.endsWith(en, "…", false)) {
                                                                String zh = WordPackManager.cleanWord(w.optString("zh"));
                                                                if (zh.length() != 0) {
                                                                    String phonetic =
                                                                            StringUtils.trim(w.optString("phonetic")).toString();
                                                                    keptWords.put(
                                                                            (new JSONObject())
                                                                                    .put("en", en)
                                                                                    .put("zh", zh)
                                                                                    .put("phonetic", phonetic));
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // A unit with no surviving word is left out of the
                                                    // pack.
                                                    if (keptWords.length() != 0) {
                                                        // The unit id prefix comes from the part of the pack
                                                        // id before "-g"; the term keeps 上 and 下 units apart.
                                                        String unitPrefix =
                                                                StringOps.removeAll(
                                                                        StringUtils.substringBefore(id, "-g"), "-");
                                                        // Example: a pack id "pep-g3-s1" with this as the
                                                        // third unit gives prefix "pep" and unit id
                                                        // "pep-s1-u3".
                                                        int unitNumber = i + 1;
                                                        String unitId = unitPrefix + "-s" + term + "-u" + unitNumber;
                                                        mergedUnits.put(
                                                                (new JSONObject())
                                                                        .put("id", unitId)
                                                                        .put("title", unit.optString("title"))
                                                                        .put("zh", termLabel + " U" + unitNumber)
                                                                        .put("grade", grade)
                                                                        .put("term", term)
                                                                        .put("words", keptWords));
                                                        kept += keptWords.length();
                                                    }
                                                }

                                                ++i;
                                            }
                                        }
                                    }
                                }

                                String packJson;
                                // With no kept words the merged units are discarded, and nothing
                                // is saved.
                                if (kept == 0) {
                                    packJson = null;
                                } else {
                                    packJson =
                                            (new JSONObject())
                                                    .put("id", packId)
                                                    .put("title", "人教版英语 · " + grade + " 年级（在线）")
                                                    .put("source", "https://github.com/example-user/pep-english-words (MIT)")
                                                    .put("notice", "词表内容版权归人民教育出版社，仅供家庭自学使用，不得商用")
                                                    .put("units", mergedUnits)
                                                    .toString();
                                }

                                if (packJson != null) {
                                    // Without an application context the pack is built but not
                                    // saved, and the title stays null.
                                    Context context = WordPackManager.appContext;
                                    if (context != null) {
                                        File dir = new File(context.getFilesDir(), "wordpacks");
                                        dir.mkdirs();
                                        // Each download of a grade writes to the same file name,
                                        // pepPackId(grade) plus ".json".
                                        IoUtils.writeText(
                                                new File(dir, WordPackManager.pepPackId(grade).concat(".json")),
                                                packJson);
                                        // loaded is cleared and reloadAll runs while
                                        // WordPackManager.lock is held, so the file just written
                                        // is read back in one locked step.
                                        synchronized (WordPackManager.lock) {
                                            WordPackManager.loaded = false;
                                            WordPackManager.reloadAll();
                                        }
                                        // The title comes from the reloaded registry, so it is
                                        // null if the saved pack is not listed there.
                                        title = (String) WordPackManager.packTitles.get(WordPackManager.pepPackId(grade));
                                    }
                                }
                            }
                        }
                        // Every path that does not throw ends here, so the callback gets either
                        // the pack title or null.
                        activity.runOnUiThread(new TaskRunnable(2, title, done));
                        return;
                    }
            }
        } catch (Throwable thrown) {
            // rethrow never returns; the throw statement only lets flow analysis see that this
            // branch ends.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
