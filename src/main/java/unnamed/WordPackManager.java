/*
 * Loads vocabulary packs written as JSON into shared static tables keyed by pack id, and answers
 * queries over them. The packs come from the app's bundled wordpacks assets and from files
 * imported into filesDir/wordpacks. reloadAll clears every table and refills it through parsePack,
 * which works out each unit's grade and term, shortens meanings with cleanWord and replaces any
 * earlier pack that has the same id. init and importPackFile reset loaded and then reload, and
 * listPackSummaries reloads only while loaded is false; these methods and deletePack run under
 * lock. wordsForGrade, defaultPackIdForGrade and collectDistractors read allWords and packsById to
 * pick words and quiz options.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WordPackManager {

    /**
     * Monitor held by init, importPackFile, listPackSummaries and deletePack. reloadAll and
     * parsePack take no lock themselves, and the callers in this class reach them only while
     * holding it.
     */
    public static final Object lock = new Object();

    // 所有加载的词
    public static final ArrayList allWords = new ArrayList<>();

    // 按词库包ID索引
    public static final LinkedHashMap packsById = new LinkedHashMap<>();

    // 包ID -> 显示名
    public static final HashMap packTitles = new HashMap<>();

    // 包ID -> 是否为内置词库
    public static final HashMap builtinFlags = new HashMap<>();

    // 包ID -> (单元ID -> 单元中文名)
    public static final HashMap unitNames = new HashMap<>();

    /**
     * Cleared along with the tables on each reload and by deletePack.
     */
    public static final WordCache wordCache = new WordCache();

    /**
     * First of the patterns applied in each cleanWord pass; its matches are removed before
     * bracketPattern runs.
     */
    public static final RegexHolder noisePattern = new RegexHolder(1);

    /**
     * Matches an opening bracket, then any run of characters that are not closing brackets, then a
     * closing bracket, so cleanWord drops a whole bracketed note.
     */
    public static final RegexHolder bracketPattern = new RegexHolder("[\uff08(\\[\u3010][^\uff09)\\]\u3011]*[\uff09)\\]\u3011]");

    /**
     * Clause separators; cleanWord keeps only the text before the first of them.
     */
    public static final RegexHolder separatorPattern = new RegexHolder("[\uff1b;\uff0c,]");

    /**
     * Application context set by init. While it is null, reloadAll leaves every table empty,
     * importPackFile returns null and deletePack returns false.
     */
    public static Context appContext = null;
    /**
     * False means the tables must be rebuilt. reloadAll sets it to true at its start, even when it
     * then finds no context.
     */
    public static boolean loaded = false;

    /**
     * 取某年级对应的第一个词库包ID；没有匹配的包时取第一个词库包。
     */
    public static String defaultPackIdForGrade(int grade) {
        LinkedHashMap packs = packsById;
        Object first = null;
        if (packs.isEmpty()) {
            return null;
        }
        // Grades outside 1..12 fall back to 6, the same default that wordsForGrade uses.
        int targetGrade = (1 <= grade && grade < 13) ? grade : 6;
        // Packs are visited in packsById insertion order, and the first one holding a word of the
        // target grade or of grade 0 wins. For example, for grade 4 a pack whose words are graded
        // 3 and 0 is picked at its second word, because grade 0 fits any grade.
        for (Map.Entry entry : (Set<Map.Entry>) packs.entrySet()) {
            List words = (List) entry.getValue();
            if (words.isEmpty()) {
                continue;
            }
            Iterator iterator = words.iterator();
            while (iterator.hasNext()) {
                int wordGrade = ((WordEntry) iterator.next()).grade;
                if (wordGrade == targetGrade || wordGrade == 0) {
                    return (String) entry.getKey();
                }
            }
        }
        // No pack matched, so the first key in insertion order is returned.
        Iterable keys = packs.keySet();
        if (keys instanceof List) {
            List keyList = (List) keys;
            if (!keyList.isEmpty()) {
                first = keyList.get(0);
            }
        } else {
            Iterator iterator = keys.iterator();
            if (iterator.hasNext()) {
                first = iterator.next();
            }
        }
        return (String) first;
    }

    // 从候选池与全部词中挑选最多 3 个不重复的干扰项（释义或单词）
    public static List collectDistractors(
        WordEntry word, List pool, boolean useMeaning, AbstractRandom random
    ) {
        LinkedHashSet distractors = new LinkedHashSet<>();
        // Candidates are the shuffled pool followed by all loaded words in shuffled order, so pool
        // words are tried first and allWords only makes up any shortfall.
        List candidates = CollectionUtils.plus(
            ListFactory.shuffled(pool, random),
            ListFactory.shuffled(allWords, random)
        );

        Iterator iterator = candidates.iterator();
        while (iterator.hasNext()) {
            WordEntry candidateWord = (WordEntry) iterator.next();
            String candidateText = candidateWord.english;
            String simulatedDistractor = candidateWord.chinese;
            // Skips the target itself by a case-insensitive English match, which also drops the
            // same word repeated in other packs. In meaning mode it also skips any candidate
            // sharing the target's Chinese meaning.
            if ((candidateText == null ? word.english == null : candidateText.equalsIgnoreCase(word.english))
                    || useMeaning && simulatedDistractor.equals(word.chinese)) {
                continue;
            }
            // In spelling mode the option is the candidate's English word instead of its meaning.
            if (!useMeaning) {
                simulatedDistractor = candidateWord.english;
            }
            // An option equal to either form of the target is rejected, and the LinkedHashSet
            // drops repeats, so the options stay distinct.
            if (StringUtils.isBlank(simulatedDistractor) || simulatedDistractor.equals(word.chinese) || simulatedDistractor.equals(word.english)) {
                continue;
            }
            distractors.add(simulatedDistractor);
            // Stops at three options. With too few usable candidates, fewer than three are
            // returned, in the order they were found.
            if (distractors.size() >= 3) {
                break;
            }
        }

        return CollectionUtils.toList(distractors);
    }

    // 词条的选词标识键
    public static String wordKey(WordEntry word, String source) {
        // Identifies a word only by its English text and the given source; for example, english
        // apple with source x gives wp|apple|x. Meaning and grade play no part in the key.
        return "wp|" + word.english + "|" + source;
    }

    // ── 本地导入 ────────────────────────────────────────────

    /**
     * 导入本地 JSON 词库包：保存到 filesDir/wordpacks/，即装即用。
     * 内容须与 assets 内置词库同格式
     * （{"id": "...", "title": "...", "units": [...]}）。
     *
     * @return 导入成功的词库名，失败 null
     */
    public static String importPackFile(File file) throws IOException {
        synchronized (lock) {
            Object readResult;
            try {
                // A read failure is wrapped in a Failure and ends in a null result before anything
                // is written.
                readResult = IoUtils.readText(file);
            } catch (Throwable throwable) {
                readResult = new Failure(throwable);
            }
            String title = null;
            String json = (String) (readResult instanceof Failure ? null : readResult);
            if (json != null) {
                Object parseResult;
                try {
                    parseResult = new JSONObject(json);
                } catch (Throwable throwable) {
                    parseResult = new Failure(throwable);
                }
                JSONObject root = (JSONObject) (parseResult instanceof Failure ? null : parseResult);
                String packId;
                String optString;
                // The id is trimmed. Unparsable JSON leaves it empty, and an empty id or a missing
                // units array rejects the file before anything is saved.
                if (root != null && (optString = root.optString("id")) != null) {
                    packId = StringUtils.trim(optString).toString();
                } else {
                    packId = null;
                }
                if (packId == null) {
                    packId = "";
                }
                if (packId.length() == 0 || (root != null ? root.optJSONArray("units") : null) == null) {
                    return null;
                }
                Context context = appContext;
                if (context == null) {
                    return null;
                }
                File outDir = new File(context.getFilesDir(), "wordpacks");
                outDir.mkdirs();

                // 安全文件名：保留字母数字下划线/连字符
                Pattern unsafeChars = Pattern.compile("[^A-Za-z0-9_-]");
                // The file name is the id with every character other than a letter, digit,
                // underscore or hyphen replaced by an underscore; for example, id pep g6.s1 is
                // saved as pep_g6_s1.json. deletePack derives the same name, so the two mappings
                // must stay in step.
                String replaced = unsafeChars.matcher(packId).replaceAll("_");
                String safeName = replaced.length() == 0 ? "pack" : replaced;
                // The original JSON text is written rather than a re-serialised copy, so the saved
                // file is exactly what reloadAll will parse.
                IoUtils.writeText(new File(outDir, safeName.concat(".json")), json);
                // Every pack is rebuilt from assets and disk instead of parsing only this one, so
                // the new pack gets its order and builtin flag in the same way as any other
                // imported file.
                loaded = false;
                reloadAll();
                // A title is returned only if the pack yielded at least one word. A file with no
                // usable words stays saved, but the call returns null.
                Collection parsedWords = (List) packsById.get(packId);
                if (parsedWords != null && !parsedWords.isEmpty()) {
                    title = (String) packTitles.get(packId);
                    if (title == null) {
                        title = packId;
                    }
                }
                return title;
            }
        }
        return null;
    }

    /**
     * 列出所有词库包摘要：[{id, title, words, grades, builtin}]。
     */
    public static ArrayList listPackSummaries() {
        ArrayList out;
        synchronized (lock) {
            // Builds the tables on first use if no reload has run yet.
            if (!loaded) {
                reloadAll();
            }
            ArrayList summaries = new ArrayList<>(packsById.size());
            for (Map.Entry packMap : (Set<Map.Entry>) packsById.entrySet()) {
                String packId = (String) packMap.getKey();
                List pWords = (List) packMap.getValue();
                // For each pack, the grades above zero are deduplicated and sorted. For example,
                // word grades 0, 5, 3, 5 give grades [3, 5] and a sort key of 3. Grade 0 words
                // count toward words but not toward grades.
                ArrayList gradeList = new ArrayList<>(CollectionUtils.sizeOrDefault(pWords));
                Iterator iterator = pWords.iterator();
                while (iterator.hasNext()) {
                    gradeList.add(Integer.valueOf(((WordEntry) iterator.next()).grade));
                }
                ArrayList positiveGrades = new ArrayList<>();
                int gradeCount = gradeList.size();
                int gradeIndex = 0;
                while (gradeIndex < gradeCount) {
                    Object grade = gradeList.get(gradeIndex);
                    gradeIndex++;
                    if (((Number) grade).intValue() > 0) {
                        positiveGrades.add(grade);
                    }
                }
                List sortedGrades = CollectionUtils.sorted(CollectionUtils.toList(new LinkedHashSet<>(positiveGrades)));
                Integer lowestGrade = (Integer) CollectionUtils.firstOrNull(sortedGrades);
                // A pack with no positive grade gets Integer.MAX_VALUE as its key.
                Integer sortKey = lowestGrade != null ? lowestGrade.intValue() : Integer.MAX_VALUE;
                String title = (String) packTitles.get(packId);
                if (title == null) {
                    title = packId;
                }
                // A pack missing from builtinFlags is reported as not built in.
                boolean builtin = false;
                Boolean flag = (Boolean) builtinFlags.get(packId);
                if (flag != null) {
                    builtin = flag;
                }
                // Each summary map carries five keys: id, title, words (the entry count), grades
                // and builtin.
                Pair[] fields = new Pair[5];
                fields[0] = new Pair("id", packId);
                fields[1] = new Pair("title", title);
                fields[2] = new Pair("words", Integer.valueOf(pWords.size()));
                fields[3] = new Pair("grades", sortedGrades);
                fields[4] = new Pair("builtin", Boolean.valueOf(builtin));
                Map summary = MapBuilder.build(fields);
                summaries.add(new Pair(sortKey, summary));
            }
            // The pairs are ordered by SortComparator(2) and then unwrapped, so callers see only
            // the maps.
            Iterable sortedSummaries = CollectionUtils.sortedWith(summaries, new SortComparator(2));
            out = new ArrayList<>(CollectionUtils.sizeOrDefault(sortedSummaries));
            for (Pair entry : (Iterable<Pair>) sortedSummaries) {
                out.add((Map) entry.second);
            }
        }
        return out;
    }

    /**
     * Bundled asset packs load first in sorted name order, then imported files. An imported pack
     * whose id matches a built-in one therefore replaces its words and is flagged as not built in,
     * while keeping the built-in pack's place in packsById order.
     */
    public static void reloadAll() {
        // Set before loading, so even a failed load counts as loaded and listPackSummaries does
        // not retry it.
        loaded = true;
        allWords.clear();
        packsById.clear();
        packTitles.clear();
        builtinFlags.clear();
        unitNames.clear();
        wordCache.clear();

        Context context = appContext;
        // Without a context, the tables stay empty after the clearing above and a warning is
        // logged.
        if (context == null) {
            Log.w("TsonWordPack", "\u672a\u521d\u59cb\u5316\uff0c\u8bcd\u5e93\u5305\u4e3a\u7a7a");
            return;
        }

        // assets 内的内置词库包
        Object builtinResult;
        try {
            // Asset names are sorted, so built-in packs load in name order. That order fixes
            // packsById order and with it the fallback pick in defaultPackIdForGrade.
            String[] assetNames = context.getAssets().list("wordpacks");
            String[] names = assetNames == null ? new String[0] : assetNames;
            if (names.length != 0) {
                names = Arrays.copyOf(names, names.length);
                if (names.length > 1) {
                    Arrays.sort(names);
                }
            }

            List<String> packFiles = Arrays.asList(names);
            for (String name : packFiles) {
                // Only .json entries are read; any other assets in the folder are ignored.
                if (!name.endsWith(".json")) continue;
                String assetPath = "wordpacks/" + name;
                InputStream stream = context.getAssets().open(assetPath);
                Charset charset = StandardCharsets.UTF_8;
                InputStreamReader reader = new InputStreamReader(stream, charset);
                BufferedReader bufferedReader = new BufferedReader(reader, 8192);
                String json;
                try {
                    json = IoUtils.readText(bufferedReader);
                } catch (Throwable throwable) {
                    // The reader is closed through AppIntegrityGuard.closeWithSuppressed before
                    // the error is rethrown. One unreadable asset therefore ends this loop: later
                    // built-in packs are skipped, and those parsed so far stay loaded.
                    AppIntegrityGuard.closeWithSuppressed(bufferedReader, throwable);
                    throw throwable;
                }
                bufferedReader.close();
                // A false result from parsePack is not treated as an error here.
                parsePack(json, true);
            }
            builtinResult = Unit.INSTANCE;
        } catch (Throwable throwable) {
            builtinResult = new Failure(throwable);
        }
        // Only a thrown exception reaches this warning, and the imported files below are still
        // read either way.
        Throwable failure = FailureUtils.getFailureCause(builtinResult);
        if (failure != null) Log.w("TsonWordPack", "\u5185\u7f6e\u8bcd\u5e93\u5305\u8bfb\u53d6\u5931\u8d25: " + failure.getMessage());

        // 用户导入的本地词库包（filesDir/wordpacks/ 下的 .json）
        File importedDir = new File(context.getFilesDir(), "wordpacks");
        if (importedDir.isDirectory()) {
            File[] files = importedDir.listFiles();
            if (files != null) {
                // Each imported file is parsed inside its own try, so one bad file does not stop
                // the rest; SortComparator(3) sets their order.
                List<File> imported = (List<File>) ArrayUtils.sortedList(files, new SortComparator(3));
                for (File f : imported) {
                    if (!f.getName().endsWith(".json")) continue;
                    Object parsed;
                    try {
                        parsed = parsePack(IoUtils.readText(f), false);
                    } catch (Throwable throwable) {
                        parsed = new Failure(throwable);
                    }
                    Throwable pf = FailureUtils.getFailureCause(parsed);
                    if (pf != null)
                        Log.w("TsonWordPack", "导入包 " + f.getName() + " 解析失败: " + pf.getMessage());
                }
            }
        }

        // Logs the pack count and word count after both passes.
        Log.i("TsonWordPack", "\u8bcd\u5e93\u5305 " + packsById.size() + " \u4e2a / " + allWords.size() + " \u8bcd");
    }

    // schema: {"id":"pep-g6-s1","title":"...","units":[{"id":"u1","title":"u1","grade":6,
    //         "words":[{"en":"hello","zh":"你好","phonetic":"/həˈləʊ/"}]}]}
    public static boolean parsePack(String jsonText, boolean isBuiltIn) {
        // Returns true only when the JSON has a non-empty trimmed id, a units array and at least
        // one word with English text and a non-empty cleaned meaning. On false, packsById,
        // allWords, packTitles and builtinFlags are left unchanged.
        Object parsed;
        try {
            parsed = new JSONObject(jsonText);
        } catch (Throwable throwable) {
            parsed = new Failure(throwable);
        }
        JSONObject root = (JSONObject) (parsed instanceof Failure ? null : parsed);
        if (root == null) {
            return false;
        }

        String packId = StringUtils.trim(root.optString("id")).toString();
        if (packId.length() == 0) {
            return false;
        }

        JSONArray units = root.optJSONArray("units");
        if (units == null) {
            return false;
        }

        ArrayList parsedWords = new ArrayList<>();
        int unitCount = units.length();
        for (int unitIndex = 0; unitIndex < unitCount; ++unitIndex) {
            JSONObject unit = units.optJSONObject(unitIndex);
            if (unit != null) {
                JSONArray wordArray = unit.optJSONArray("words");
                if (wordArray != null) {
                    // A unit's own grade field is used when it lies in 1..12, with term defaulting
                    // to 0.
                    Integer zero = 0;
                    int gradeValue = unit.optInt("grade", 0);
                    Pair gradeTerm;
                    // Otherwise the unit id is searched before the pack id: first for g<n>
                    // followed by s1 or s2, then for g<n> alone. For example, unit u1 in pack
                    // pep-g6-s1 gets grade 6 and term 1, and pack pep-g7 gives grade 7 and term 0.
                    // With no match the unit gets grade 0, which wordsForGrade and
                    // defaultPackIdForGrade treat as fitting every grade.
                    if (1 > gradeValue || gradeValue >= 13) {
                        // 从单元ID或包ID中提取年级（及学期）
                        List candidateIds = ListFactory.listOf(new String[]{unit.optString("id"), packId});
                        Iterator iterator = candidateIds.iterator();
                        while (true) {
                            if (!iterator.hasNext()) {
                                gradeTerm = new Pair(zero, zero);
                                break;
                            }
                            String candidateId = (String) iterator.next();
                            // Empty ids, such as that of a unit without an id field, are skipped.
                            if (candidateId.length() == 0) {
                                continue;
                            }

                            Pattern gradeTermPattern = Pattern.compile("g(\\d{1,2})[-_]?s([12])");
                            Matcher matcher = gradeTermPattern.matcher(candidateId);
                            RegexMatch gradeTermMatch = IoUtils.findMatch(matcher, 0, candidateId);
                            if (gradeTermMatch != null) {
                                Integer matchedGrade = Integer.parseInt((String) ((GroupList) gradeTermMatch.groups()).get(1));
                                Integer matchedTerm = Integer.parseInt((String) ((GroupList) gradeTermMatch.groups()).get(2));
                                gradeTerm = new Pair(matchedGrade, matchedTerm);
                                break;
                            }

                            Pattern gradePattern = Pattern.compile("g(\\d{1,2})");
                            Matcher gradeMatcher = gradePattern.matcher(candidateId);
                            RegexMatch gradeMatch = IoUtils.findMatch(gradeMatcher, 0, candidateId);
                            if (gradeMatch != null) {
                                Integer matchedGrade = Integer.parseInt((String) ((GroupList) gradeMatch.groups()).get(1));
                                gradeTerm = new Pair(matchedGrade, zero);
                                break;
                            }
                        }
                    } else {
                        Integer unitGrade = gradeValue;
                        Integer unitTerm = unit.optInt("term", 0);
                        gradeTerm = new Pair(unitGrade, unitTerm);
                    }

                    int grade = ((Number) gradeTerm.first).intValue();
                    int term = ((Number) gradeTerm.second).intValue();
                    String unitId = StringUtils.trim(unit.optString("id")).toString();
                    // The display name prefers zh and falls back to title. A unit lacking an id,
                    // or lacking both names, gets no entry.
                    String unitName = StringUtils.trim(unit.optString("zh")).toString();
                    if (StringUtils.isBlank(unitName)) {
                        unitName = StringUtils.trim(unit.optString("title")).toString();
                    }

                    // Unit names are recorded before any word is checked, and they merge into any
                    // existing map for this pack id. They therefore stay even if the pack is
                    // rejected below, until the next reload clears them.
                    if (unitId.length() > 0 && unitName.length() > 0) {
                        Object namesByUnit = unitNames.get(packId);
                        if (namesByUnit == null) {
                            namesByUnit = new LinkedHashMap<>();
                            unitNames.put(packId, namesByUnit);
                        }

                        ((Map) namesByUnit).put(unitId, unitName);
                    }

                    int wordCount = wordArray.length();
                    for (int wordIndex = 0; wordIndex < wordCount; wordIndex++) {
                        JSONObject wordObj = wordArray.optJSONObject(wordIndex);
                        if (wordObj != null) {
                            String word = StringUtils.trim(wordObj.optString("en")).toString();
                            String zh = cleanWord(wordObj.optString("zh"));
                            // Words with empty English text, or with a meaning that cleanWord
                            // reduces to nothing, are dropped; the phonetic may be empty.
                            if (word.length() != 0 && zh.length() != 0) {
                                String ph = StringUtils.trim(wordObj.optString("phonetic")).toString();
                                WordEntry parsedWord = new WordEntry(word, zh, ph, grade, term, packId, unitId);
                                parsedWords.add(parsedWord);
                            }
                        }
                    }
                }
            }
        }
        if (!parsedWords.isEmpty()) {
            // For a repeated pack id, the old entries are first removed from allWords. The map
            // entry is then overwritten in place, so the pack keeps its original position in
            // packsById.
            List oldEntries = (List) packsById.get(packId);
            if (oldEntries != null) {
                allWords.removeAll(CollectionUtils.toSet(oldEntries));
            }

            packsById.put(packId, parsedWords);
            allWords.addAll(parsedWords);
            String rawTitle = root.optString("title");
            // A blank title falls back to the pack id.
            String shownTitle = StringUtils.isBlank(rawTitle) ? packId : rawTitle;
            packTitles.put(packId, shownTitle);
            builtinFlags.put(packId, isBuiltIn);
            return true;
        } else {
            return false;
        }
    }

    // =====================================================================
    //  对外查询
    // =====================================================================

    public static List packIdsForGrade(int grade) {
        // Grades 3 to 6 map to two primary ids and grades 7 and 8 to two junior ids, one per term
        // suffix -s1 and -s2, built by StringFormatter.format. Grade 9 gives a single id, and
        // every other grade gives null.
        if (3 <= grade && grade < 7) {
            return ListFactory.listOf(new String[]{
                StringFormatter.format(grade, "pep-primary-g", "-s1"),
                StringFormatter.format(grade, "pep-primary-g", "-s2")
            });
        }

        if (grade != 7 && grade != 8) {
            return grade != 9 ? null : DiagnosticsHelper.singletonList("pep-junior-g9");
        } else {
            return ListFactory.listOf(new String[]{
                StringFormatter.format(grade, "pep-junior-g", "-s1"),
                StringFormatter.format(grade, "pep-junior-g", "-s2")
            });
        }
    }

    public static String pepPackId(int grade) {
        // For example, grade 6 gives pep-g6. The id is built without checking that such a pack is
        // loaded.
        return "pep-g" + grade;
    }

    /**
     * 取某年级的可用词集。精确年级→相近年级兜底→全量兜底。
     */
    public static List wordsForGrade(int grade) {
        ArrayList words = allWords;
        // With nothing loaded, an empty list is returned rather than null.
        if (words.isEmpty()) {
            return EmptyReadOnlyList.INSTANCE;
        }
        // Out-of-range grades default to 6, matching defaultPackIdForGrade.
        if (1 > grade || grade >= 13) {
            grade = 6;
        }

        ArrayList gradeHits = new ArrayList<>();
        int wordCount = words.size();
        int wordIndex = 0;
        while (wordIndex < wordCount) {
            Object entry = words.get(wordIndex);
            wordIndex++;
            int entryGrade = ((WordEntry) entry).grade;
            // Grade 0 words, whose grade could not be worked out, are included for every target
            // grade.
            if (entryGrade != grade && entryGrade != 0) {
                continue;
            }
            gradeHits.add(entry);
        }

        // The exact pass returns a new list. The fallback below runs only when no word has the
        // target grade or grade 0.
        if (!gradeHits.isEmpty()) {
            return gradeHits;
        }

        ArrayList gradeList = new ArrayList<>(CollectionUtils.sizeOrDefault(words));
        for (int i = 0; i < wordCount; i++) {
            gradeList.add(Integer.valueOf(((WordEntry) words.get(i)).grade));
        }

        ArrayList positiveGrades = new ArrayList<>();
        int gradeCount = gradeList.size();
        for (int i = 0; i < gradeCount; i++) {
            Object value = gradeList.get(i);
            if (((Number) value).intValue() > 0) {
                positiveGrades.add(value);
            }
        }

        // 取与目标年级最接近的年级
        Iterator iterator = positiveGrades.iterator();
        // Picks the positive grade nearest the target, and a tie keeps the grade met first,
        // because only a strictly smaller distance replaces it. For example, target 6 with word
        // grades 9, 4, 3 gives distances 3, 2, 3 and picks 4; with grades 7 then 5, both at
        // distance 1, 7 wins.
        Object closest;
        if (!iterator.hasNext()) {
            closest = null;
        } else {
            closest = iterator.next();
            if (iterator.hasNext()) {
                int bestDistance = Math.abs(((Number) closest).intValue() - grade);
                do {
                    Object next = iterator.next();
                    int distance = Math.abs(((Number) next).intValue() - grade);
                    if (bestDistance > distance) {
                        closest = next;
                        bestDistance = distance;
                    }
                } while (iterator.hasNext());
            }
        }

        Integer nearestGrade = (Integer) closest;
        if (nearestGrade != null) {
            // Returns the words of the nearest grade in allWords order.
            ArrayList nearestHits = new ArrayList<>();
            for (int i = 0; i < wordCount; i++) {
                Object entry = words.get(i);
                WordEntry wordEntry = (WordEntry) entry;
                if (wordEntry.grade != nearestGrade.intValue() && wordEntry.grade != 0) {
                    continue;
                }
                nearestHits.add(entry);
            }
            return nearestHits;
        }
        // Reached only when no positive grade exists, and returns the shared allWords list itself
        // rather than a copy.
        return words;
    }

    /**
     * 删除指定 ID 的本地导入词库
     */
    public static boolean deletePack(String packId) {
        synchronized (lock) {
            Context context = appContext;
            if (context != null) {
                File importedDir = new File(context.getFilesDir(), "wordpacks");
                // Uses the same file-name mapping as importPackFile, so id pep g6.s1 targets
                // pep_g6_s1.json.
                Pattern unsafeChars = Pattern.compile("[^A-Za-z0-9_-]");
                String replaced = unsafeChars.matcher(packId).replaceAll("_");
                String safeName = replaced.length() == 0 ? "pack" : replaced;
                File target = new File(importedDir, safeName.concat(".json"));
                // A built-in pack has no file here unless an import produced the same name. For
                // such a pack the call returns false and the tables are left unchanged.
                if (!target.exists()) return false;
                if (!target.delete()) return false;
                // remove from memory
                List oldEntries = (List) packsById.get(packId);
                // The tables are updated directly instead of through reloadAll, so loaded keeps
                // its value and the remaining packs keep their order.
                if (oldEntries != null) {
                    allWords.removeAll(CollectionUtils.toSet(oldEntries));
                }
                packsById.remove(packId);
                packTitles.remove(packId);
                builtinFlags.remove(packId);
                unitNames.remove(packId);
                // Cleared here in the same way as on a full reload.
                wordCache.clear();
                return true;
            }
        }
        return false;
    }

    // 把释义清理为简短词义：
    //   1.去除噪声与括注
    //   2.只保留第一个分句
    //   3.去除首尾常见标点，超过 14 字截断
    public static String cleanWord(String raw) {
        // Empty or whitespace-only input returns an empty string at once.
        String wordText = StringUtils.trim(raw).toString();
        String firstClause = "";
        if (wordText.length() == 0) {
            return "";
        }

        int index = 0;
        // Three passes each remove noise and bracketed notes from the previous pass's output and
        // then trim it. For example, if the noise pattern leaves it alone, red (colour) becomes
        // red.
        while (index < 3) {
            String stripped = ((Pattern) noisePattern.pattern).matcher(wordText).replaceAll("");
            stripped = ((Pattern) bracketPattern.pattern).matcher(stripped).replaceAll("");
            stripped = StringUtils.trim(stripped).toString();
            DiagnosticsHelper.areEqual(stripped, wordText);
            index++;
            wordText = stripped;
        }

        StringUtils.checkLimit(0);
        // Splits the text at every separator and keeps the trimmed first piece, so apple; fruit
        // keeps apple. If that piece is empty, as when the text starts with a separator, the whole
        // text is kept instead.
        Matcher matcher = ((Pattern) separatorPattern.pattern).matcher(wordText);
        List parts;
        if (!matcher.find()) {
            parts = DiagnosticsHelper.singletonList(wordText.toString());
        } else {
            ArrayList pieces = new ArrayList<>(10);
            int pieceStart = 0;
            do {
                pieces.add(wordText.subSequence(pieceStart, matcher.start()).toString());
                pieceStart = matcher.end();
            } while (matcher.find());
            pieces.add(wordText.subSequence(pieceStart, wordText.length()).toString());
            parts = pieces;
        }

        String firstPart = (String) (parts.isEmpty() ? null : parts.get(0));
        String trimmedFirst = null;
        if (firstPart != null) {
            trimmedFirst = StringUtils.trim(firstPart).toString();
        }
        if (trimmedFirst != null) {
            firstClause = trimmedFirst;
        }
        if (firstClause.length() != 0) {
            wordText = firstClause;
        }

        // Nine edge characters are trimmed from both ends: start first moves past the leading
        // ones, then end moves back past the trailing ones. For example, ...abc-- gives start 3,
        // end 5 and the result abc. Text made only of edge characters ends with start past end and
        // yields an empty string.
        char[] edgeChars = {' ', '\u3002', '.', '\u3001', '\u2026', '-', '\u2014', ':', '\uff1a'};
        int end = wordText.length() - 1;
        int start = 0;
        boolean startFound = false;
        while (start <= end) {
            char ch = wordText.charAt(!startFound ? start : end);
            int edgeIndex = 0;
            while (true) {
                if (edgeIndex >= 9) {
                    edgeIndex = -1;
                    break;
                }
                if (ch == edgeChars[edgeIndex]) {
                    break;
                }
                edgeIndex++;
            }
            boolean isEdge = edgeIndex >= 0;
            if (!startFound) {
                if (!isEdge) {
                    startFound = true;
                    continue;
                }
                start++;
                continue;
            }
            if (!isEdge) {
                break;
            }
            end--;
        }

        String result = wordText.subSequence(start, end + 1).toString();
        // Length is measured by String.length, and anything over 14 is cut to 14 by
        // StringUtils.take.
        return result.length() > 14 ? StringUtils.take(result, 14) : result;
    }

    public static void init(Context context) {
        synchronized (lock) {
            // Keeps the application context rather than the one passed in.
            appContext = context.getApplicationContext();

            // 启动时删除 filesDir/wordpacks/ 目录树下的全部文件，再重新加载词库
            File imported = new File(context.getFilesDir(), "wordpacks");
            imported.listFiles();
            // Walks the whole filesDir/wordpacks tree and tries to delete every file it yields.
            // Packs imported earlier therefore do not outlive init, and only bundled assets load
            // below until the next import.
            FileTreeWalker walker = new FileTreeWalker(imported);
            FileTreeIterator iterator = new FileTreeIterator(walker);

            boolean allDeleted = true;
            while (iterator.hasNext()) {
                File file = (File) iterator.next();
                allDeleted = (file.delete() || !file.exists()) && allDeleted;
            }

            // loaded is reset before the rebuild so that the tables match the emptied import
            // folder.
            loaded = false;
            reloadAll();
        }
    }
}
