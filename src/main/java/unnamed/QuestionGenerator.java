/*
 * Builds multiple-choice quiz questions for three subjects: math questions come from a fixed table
 * of grade-ranged templates, Chinese questions come from a question bank, and English questions
 * come either from grade word lists or from a second bank. fetchQuestion first takes a matching
 * question out of the shared QuizPool and only then calls pickQuestion, which clamps the
 * difficulty and routes by subject to pickTemplate, englishQuestion or pickFromBankAnyTopic.
 * regenerateQuestion makes a replacement for an existing question by looking at its source and
 * template tag ("ai", "bank", "wp" or a template name). Word questions read and update shared
 * WordPackManager state, including a cache of the 80 most recent words, and they do so only while
 * holding WordPackManager.lock. buildQuestion is the common helper that turns a correct answer and
 * a list of wrong answers into a shuffled set of four options.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Has only static members; the single instance made in the static initializer exists only to be
 * handed to every math generator.
 */
public final class QuestionGenerator {
    // Math templates: each has a grade range and a generator for its topic
    public static final List templates;

    static {
        // This one shared instance is passed to each MathQuestionGenerator in the table below.
        QuestionGenerator generator = new QuestionGenerator();
        // Each template's IntProgression is an inclusive grade range (first..last) that
        // pickTemplate matches against the requested grade. The template name is the string that
        // regenerateQuestion later passes back to pickTemplate to get the same kind of question.
        // Every grade from 1 to 6 is covered by at least one entry. For example, grade 3 matches
        // eight entries: four with range 2..3 and four with range 3..4.
        templates = ListFactory.listOf(new QuestionTemplate[]{
                new QuestionTemplate("add_sub_20", new IntProgression(1, 2, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "addSub20", "addSub20(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 10)),
                new QuestionTemplate("number_compose", new IntProgression(1, 2, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "numberCompose", "numberCompose(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 21)),
                new QuestionTemplate("greatest_of", new IntProgression(1, 2, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "greatestOf", "greatestOf(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 23)),
                new QuestionTemplate("mul_table", new IntProgression(2, 3, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "mulTable", "mulTable(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 24)),
                new QuestionTemplate("div_table", new IntProgression(2, 3, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "divTable", "divTable(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 25)),
                new QuestionTemplate("add_sub_100", new IntProgression(2, 3, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "addSub100", "addSub100(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 26)),
                new QuestionTemplate("length_convert", new IntProgression(2, 3, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "lengthConvert", "lengthConvert(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 27)),
                new QuestionTemplate("mul_3x1", new IntProgression(3, 4, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "mul3x1", "mul3x1(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 28)),
                new QuestionTemplate("div_1", new IntProgression(3, 4, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "divOneDigit", "divOneDigit(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 29)),
                new QuestionTemplate("rect_area", new IntProgression(3, 4, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "rectArea", "rectArea(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 0)),
                new QuestionTemplate("frac_basic", new IntProgression(3, 4, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "fracBasic", "fracBasic(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 1)),
                new QuestionTemplate("angle_triangle", new IntProgression(4, 5, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "angleTriangle", "angleTriangle(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 2)),
                new QuestionTemplate("big_number", new IntProgression(4, 5, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "bigNumber", "bigNumber(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 3)),
                new QuestionTemplate("mixed_ops", new IntProgression(4, 5, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "mixedOps", "mixedOps(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 4)),
                new QuestionTemplate("decimal_mul", new IntProgression(5, 6, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "decimalMul", "decimalMul(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 5)),
                new QuestionTemplate("decimal_div", new IntProgression(5, 6, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "decimalDiv", "decimalDiv(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 6)),
                new QuestionTemplate("simple_equation", new IntProgression(5, 6, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "simpleEquation", "simpleEquation(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 7)),
                new QuestionTemplate("parallelogram_area", new IntProgression(5, 6, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "parallelogramArea", "parallelogramArea(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 8)),
                new QuestionTemplate("factor_multiple", new IntProgression(5, 6, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "factorMultiple", "factorMultiple(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 9)),
                new QuestionTemplate("frac_add", new IntProgression(5, 6, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "fracAdd", "fracAdd(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 11)),
                new QuestionTemplate("fraction_mul", new IntProgression(6, 6, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "fractionMul", "fractionMul(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 12)),
                new QuestionTemplate("fraction_div", new IntProgression(6, 6, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "fractionDiv", "fractionDiv(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 13)),
                new QuestionTemplate("percent_discount", new IntProgression(6, 6, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "percentDiscount", "percentDiscount(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 14)),
                new QuestionTemplate("circle_circumference", new IntProgression(6, 6, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "circleCircumference", "circleCircumference(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 15)),
                new QuestionTemplate("circle_area", new IntProgression(6, 6, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "circleArea", "circleArea(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 16)),
                new QuestionTemplate("ratio_simplify", new IntProgression(6, 6, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "ratioSimplify", "ratioSimplify(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 17)),
                new QuestionTemplate("ratio_split", new IntProgression(6, 6, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "ratioSplit", "ratioSplit(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 18)),
                new QuestionTemplate("cylinder_volume", new IntProgression(6, 6, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "cylinderVolume", "cylinderVolume(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 19)),
                new QuestionTemplate("negative_compare", new IntProgression(6, 6, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "negativeCompare", "negativeCompare(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 20)),
                new QuestionTemplate("proportion_solve", new IntProgression(6, 6, 1), new MathQuestionGenerator(2, generator, QuestionGenerator.class, "proportionSolve", "proportionSolve(ILkotlin/random/Random;)Lcom/galvatra/child/control/QuizQuestion;", 0, 0, 22))
        });
    }

    /**
     * Puts the correct answer first in an ordered set, then adds distinct wrong answers. If there
     * are fewer than four options, it pads them with made-up values. It then keeps the correct
     * answer plus three randomly chosen wrong ones and shuffles all four. Bits of mask change the
     * behaviour: 0x80 drops non-positive numeric distractors and 0x100 drops the figure.
     */
    public static QuizQuestion buildQuestion(QuestionGenerator generator, String questionText, String correctText, List wrongAnswers, String topic, int difficulty, String template, AbstractRandom rng, Figure figure, int mask) {
        // Numeric distractors are only filtered when bit 0x80 is set; without it, "0" or "-3" may
        // appear as options.
        boolean allowNonPositive = (mask & 0x80) == 0;
        Double correctValue = null;
        // If bit 0x100 is set, the question has no figure, whatever figure was passed in.
        Figure questionFigure = (mask & 0x100) != 0 ? null : figure;
        // Insertion order keeps the correct answer at index 0, which the subList(1, …) below
        // depends on. The set also drops repeated distractors without error.
        LinkedHashSet options = new LinkedHashSet<>(MapHelpers.mapCapacity(1));
        options.add(correctText);
        for (String wrong : (List<String>) wrongAnswers) {
            // Distractors equal to the correct text are skipped. Once eight options exist (the
            // answer plus seven), the loop keeps running but adds nothing more.
            if (!DiagnosticsHelper.areEqual(wrong, correctText) && options.size() < 8) {
                if (!allowNonPositive) {
                    Double value;
                    try {
                        // The parse is checked first, and the catch is a second guard. A
                        // non-numeric distractor ends with value null, so it is never filtered as
                        // non-positive.
                        if (NumberStrings.isParsableDouble(wrong)) {
                            value = Double.parseDouble(wrong);
                        } else {
                            value = null;
                        }
                    } catch (NumberFormatException unused) {
                        value = null;
                    }
                    // skip zero and negative numeric distractors
                    if (value != null && value <= 0.0) {
                        continue;
                    }
                }
                options.add(wrong);
            }
        }
        // Padding fills the options up to four. For correct "12" with one distractor "10", it adds
        // formatNumber(13) = "13" and formatNumber(14) = "14". If a padded value already exists,
        // the set ignores it and the offset keeps rising until there are four options.
        if (options.size() < 4) {
            try {
                if (NumberStrings.isParsableDouble(correctText)) {
                    correctValue = Double.parseDouble(correctText);
                }
            } catch (NumberFormatException unused) {
                // not a number: filled with labelled copies below
            }
            if (correctValue != null) {
                int offset = 1;
                while (options.size() < 4) {
                    options.add(formatNumber(correctValue + offset));
                    offset++;
                }
            } else {
                // A non-numeric answer such as "cat" is padded with "cat (1)", "cat (2)", and so
                // on. These labels cannot clash with the answer itself.
                int offset = 1;
                while (options.size() < 4) {
                    options.add(correctText + " (" + offset + ")");
                    offset++;
                }
            }
        }
        // The three distractors are drawn from the options after the correct answer (the first one).
        List pickedWrong = CollectionUtils.take(ListFactory.shuffled(new ArrayList<>(options).subList(1, options.size()), rng), 3);
        // Because every option is a distinct string, indexOf after the final shuffle finds exactly
        // one position for the correct answer.
        List shuffledOptions = ListFactory.shuffled(CollectionUtils.plus(DiagnosticsHelper.singletonList(correctText), pickedWrong), rng);
        // The id is "m" followed by the last nine digits of System.nanoTime(). For example, a
        // nanoTime of 123456789012345 gives "m789012345".
        return new QuizQuestion("m".concat(StringUtils.takeLast(String.valueOf(System.nanoTime()), 9)), questionText, shuffledOptions, shuffledOptions.indexOf(correctText), topic, difficulty, template, null, null, questionFigure, 384);
    }

    /**
     * Produces up to count math questions with distinct stems for the given grade. It stops after
     * count * 8 attempts, so it can return fewer than count questions; for count 5 that is at most
     * 40 attempts.
     */
    public static List generateQuestions(int difficulty, int grade, int count) {
        DefaultRandom rng = AbstractRandom.DEFAULT;
        if (count <= 0) {
            // A count of zero or less returns the shared empty list, without allocating anything.
            return EmptyReadOnlyList.INSTANCE;
        }
        ArrayList questions = new ArrayList<>(count);
        HashSet seenStems = new HashSet<>(count * 2);
        int attempts = 0;
        while (questions.size() < count && attempts < count * 8) {
            int nextAttempt = attempts + 1;
            // Subject "math" goes straight to pickTemplate. The empty exclusion set and empty unit
            // strings have no effect on that path.
            QuizQuestion question = pickQuestion("math", difficulty, EmptyReadOnlySet.INSTANCE, rng, grade, "", "");
            // HashSet.add returns false for a stem already seen, so a repeat is discarded. The
            // attempt still counts toward the limit.
            if (seenStems.add(question.stem)) {
                questions.add(question);
            }
            attempts = nextAttempt;
        }
        return questions;
    }

    /**
     * Clamps difficulty to 1..3 and routes by the exact subject string. Anything other than
     * "chinese" or "english" gets a math template question.
     */
    public static QuizQuestion pickQuestion(String subject, int difficulty, Set excludeIds, AbstractRandom rng, int grade, String unitTag, String unitKey) {
        int level = AppIntegrityGuard.coerceInRange(difficulty, 1, 3);
        if (subject.equals("chinese")) {
            // The null unitTag is safe only because mask 144 has bit 0x80 set, so
            // pickFromBankAnyTopic replaces it with "" before pickFromBank calls unitTag.length().
            return pickFromBankAnyTopic(QuestionBank.questions, level, excludeIds, rng, "chinese", grade, null, 144);
        }
        if (subject.equals("english")) {
            return englishQuestion(level, excludeIds, rng, grade, unitTag, unitKey);
        }
        return pickTemplate(level, rng, null, grade);
    }

    /**
     * With probability 0.6 it tries to build a vocabulary question from the word list for the
     * grade. If that is skipped or fails, it falls back to a question from the English bank.
     */
    public static QuizQuestion englishQuestion(int difficulty, Set excludeIds, AbstractRandom rng, int grade, String unitTag, String unitKey) {
        if (rng.nextFloat() < 0.6F) {
            QuizQuestion wordQuestion;
            // The lock covers the loaded flag, the word lists and the recent-word cache, which are
            // all shared with regenerateQuestion and the word pack loader.
            synchronized (WordPackManager.lock) {
                // Word packs load lazily on the first English question, inside the lock, so only
                // one caller does the reload.
                if (!WordPackManager.loaded) {
                    WordPackManager.reloadAll();
                }
                List words = WordPackManager.wordsForGrade(grade);
                wordQuestion = null;
                if (!words.isEmpty()) {
                    // prefer words from the requested book unit when it has enough of them
                    if (unitKey.length() > 0) {
                        ArrayList unitWords = new ArrayList<>();
                        for (Object item : words) {
                            WordEntry entry = (WordEntry) item;
                            if ((entry.unit.length() == 0 ? "" : entry.book + "|" + entry.unit).equals(unitKey)) {
                                unitWords.add(item);
                            }
                        }
                        if (unitWords.size() >= 4) {
                            words = unitWords;
                        }
                    }
                    int level = AppIntegrityGuard.coerceInRange(difficulty, 1, 3);
                    ArrayList levelWords = new ArrayList<>();
                    List candidates = levelWords;
                    for (Object item : words) {
                        WordEntry entry = (WordEntry) item;
                        int wordLevel;
                        // phrases are hardest, single words are rated by length
                        if (entry.english.indexOf(' ', 0) < 0) {
                            int length = entry.english.length();
                            if (length <= 4) {
                                wordLevel = 1;
                            } else if (length <= 7) {
                                wordLevel = 2;
                            } else {
                                wordLevel = 3;
                            }
                        } else {
                            wordLevel = 3;
                        }
                        if (wordLevel == level) {
                            levelWords.add(item);
                        }
                    }
                    // If no word has the requested level, every word in the list becomes a
                    // candidate.
                    if (levelWords.isEmpty()) {
                        candidates = words;
                    }
                    ArrayList freshWords = new ArrayList<>();
                    for (Object item : candidates) {
                        WordEntry entry = (WordEntry) item;
                        // A word is fresh if it is neither in the recent cache nor excluded under
                        // its "e2z" key.
                        if (!WordPackManager.wordCache.contains(entry.english) && !excludeIds.contains(WordPackManager.wordKey(entry, "e2z"))) {
                            freshWords.add(item);
                        }
                    }
                    // When every candidate was recently used, the full candidate list is used
                    // instead. That list is non-empty here, so a word is always chosen.
                    WordEntry word = (WordEntry) CollectionUtils.pickOne(!freshWords.isEmpty() ? freshWords : candidates, rng);
                    // The direction is a coin flip. True asks for the Chinese meaning of the
                    // English word; false asks for the English word.
                    boolean englishToChinese = rng.nextBoolean();
                    String answer;
                    if (englishToChinese) {
                        answer = word.chinese;
                    } else {
                        answer = word.english;
                    }
                    // Distractors come from words, which is the unit list or the grade list, not
                    // from the level-filtered candidates.
                    List distractors = WordPackManager.collectDistractors(word, words, englishToChinese, rng);
                    // With fewer than three distractors, wordQuestion stays null and the recent
                    // cache is left unchanged. The method then falls through to the bank at the
                    // end.
                    if (distractors.size() >= 3) {
                        ArrayList choices = new ArrayList<>(distractors.size() + 1);
                        choices.addAll(distractors);
                        choices.add(answer);
                        List shuffledChoices = ListFactory.shuffled(choices, rng);
                        // The cache is trimmed from the front, so it holds the 80 most recently
                        // asked English words.
                        WordCache recent = WordPackManager.wordCache;
                        recent.addLast(word.english);
                        while (recent.size > 80) {
                            recent.removeFirst();
                        }
                        // The id encodes the word and the direction, and regenerateQuestion parses
                        // it back to ask the same word the other way round.
                        String id = WordPackManager.wordKey(word, englishToChinese ? "e2z" : "z2e");
                        String text;
                        if (englishToChinese) {
                            text = word.english + " \u7684\u610f\u601d\u662f\uff1f";
                        } else {
                            text = "\u300c" + word.chinese + "\u300d\u7528\u82f1\u8bed\u600e\u4e48\u8bf4\uff1f";
                        }
                        int indexOf = shuffledChoices.indexOf(answer);
                        // The answer is always in choices, so indexOf finds it; 0 is only a
                        // fallback for a failed lookup.
                        int correctIndex = indexOf < 0 ? 0 : indexOf;
                        String topic = englishToChinese ? "\u8bcd\u6c47\u00b7\u82f1\u8bd1\u4e2d" : "\u8bcd\u6c47\u00b7\u4e2d\u8bd1\u82f1";
                        // The question carries the clamped level and the template tag "wp", which
                        // regenerateQuestion uses to recognise word questions.
                        wordQuestion = new QuizQuestion(id, text, shuffledChoices, correctIndex, topic, level, "wp", "english", "builtin", null, 512);
                    }
                }
            }
            if (wordQuestion != null) {
                return wordQuestion;
            }
        }
        // Mask 16 leaves bit 0x80 clear, so the unitTag is kept and the bank can prefer questions
        // tagged with that unit.
        return pickFromBankAnyTopic(QuizBank.questions, difficulty, excludeIds, rng, "english", grade, unitTag, 16);
    }

    /**
     * Reduces the fraction and then formats it: (6, 8) gives "3/4", and (4, 2) gives "2".
     */
    public static String reducedFraction(int num, int den) {
        Pair reduced = reduceFraction(num, den);
        return formatFraction(((Number) reduced.first).intValue(), ((Number) reduced.second).intValue());
    }

    /**
     * A denominator of 1 prints as a whole number, so "2/1" never appears.
     */
    public static String formatFraction(int num, int den) {
        if (den == 1) {
            return String.valueOf(num);
        }
        return num + "/" + den;
    }

    /**
     * Narrows the bank in steps, and each step falls back to the previous list when it would leave
     * nothing. The steps are: valid questions, highest grade not above the requested one, unit
     * tag, topic, not excluded and same difficulty. It then shuffles the chosen question's options
     * and finds where the answer ended up.
     */
    public static QuizQuestion pickFromBank(List bank, int difficulty, Set excludeIds, AbstractRandom rng, String topic, String subject, int grade, String unitTag) {
        List candidates = new ArrayList<>();
        for (Object item : bank) {
            Question question = (Question) item;
            // A question is valid only if it has at least two options and an answerIndex inside
            // them. Invalid entries are dropped for good, not just as a preference.
            if (question.options.size() >= 2) {
                int size = question.options.size();
                int answerIndex = question.answerIndex;
                if (answerIndex >= 0 && answerIndex < size) {
                    candidates.add(item);
                }
            }
        }
        // grades outside 1..6 count as grade 6
        if (1 > grade || grade >= 7) {
            grade = 6;
        }
        ArrayList gradeMatches = new ArrayList<>();
        for (Object item : candidates) {
            if (((Question) item).grade <= grade) {
                gradeMatches.add(item);
            }
        }
        // keep only the highest grade not above the requested one
        if (!gradeMatches.isEmpty()) {
            Iterator it = gradeMatches.iterator();
            if (!it.hasNext()) {
                throw new NoSuchElementException();
            }
            int maxGrade = ((Question) it.next()).grade;
            while (it.hasNext()) {
                int otherGrade = ((Question) it.next()).grade;
                if (maxGrade < otherGrade) {
                    maxGrade = otherGrade;
                }
            }
            candidates = new ArrayList<>();
            for (Object item : gradeMatches) {
                if (((Question) item).grade == maxGrade) {
                    candidates.add(item);
                }
            }
        }
        // With a unit tag, questions tagged for that unit and untagged questions are kept
        // together. If none carry the tag, only untagged ones are kept; if there are no untagged
        // ones either, the list is left as it was.
        if (unitTag.length() != 0) {
            ArrayList tagged = new ArrayList<>();
            for (Object item : candidates) {
                if (((Question) item).unitTags.contains(unitTag)) {
                    tagged.add(item);
                }
            }
            ArrayList untagged = new ArrayList<>();
            for (Object item : candidates) {
                if (((Question) item).unitTags.isEmpty()) {
                    untagged.add(item);
                }
            }
            if (tagged.isEmpty()) {
                if (!untagged.isEmpty()) {
                    candidates = untagged;
                }
            } else {
                candidates = CollectionUtils.plus(tagged, untagged);
            }
        }
        ArrayList topicMatches = new ArrayList<>();
        for (Object item : candidates) {
            Question question = (Question) item;
            // A null topic matches every question, which is how pickFromBankAnyTopic works.
            if (topic != null && !question.topic.equals(topic)) {
                continue;
            }
            topicMatches.add(item);
        }
        if (!topicMatches.isEmpty()) {
            candidates = topicMatches;
        }
        // If every candidate is excluded, the excluded ones are used anyway, so an excluded id can
        // still come back.
        ArrayList freshQuestions = new ArrayList<>();
        for (Object item : candidates) {
            if (!excludeIds.contains(((Question) item).id)) {
                freshQuestions.add(item);
            }
        }
        if (!freshQuestions.isEmpty()) {
            candidates = freshQuestions;
        }
        ArrayList levelMatches = new ArrayList<>();
        for (Object item : candidates) {
            if (((Question) item).difficulty == difficulty) {
                levelMatches.add(item);
            }
        }
        // An exact difficulty match is preferred; otherwise any remaining candidate is picked.
        Question question = (Question) CollectionUtils.pickOne(!levelMatches.isEmpty() ? levelMatches : candidates, rng);
        Iterable options = question.options;
        // Each option is paired with its original index so the answer can be found after
        // shuffling. For options [A, B, C] with answerIndex 1, a shuffle of [(B,1), (C,2), (A,0)]
        // gives correctIndex 0.
        ArrayList indexedOptions = new ArrayList<>(CollectionUtils.sizeOrDefault(options));
        int index = 0;
        for (Object option : options) {
            indexedOptions.add(new Pair((String) option, Integer.valueOf(index)));
            index++;
        }
        List shuffledPairs = ListFactory.shuffled(indexedOptions, rng);
        String id = question.id;
        String text = question.text;
        ArrayList optionTexts = new ArrayList<>(CollectionUtils.sizeOrDefault(shuffledPairs));
        for (Object pair : shuffledPairs) {
            optionTexts.add((String) ((Pair) pair).first);
        }
        int answerPosition = -1;
        for (int position = 0; position < shuffledPairs.size(); position++) {
            if (((Number) ((Pair) shuffledPairs.get(position)).second).intValue() == question.answerIndex) {
                answerPosition = position;
                break;
            }
        }
        int correctIndex = answerPosition < 0 ? 0 : answerPosition;
        // The result keeps the bank question's own difficulty, not the requested one. It is tagged
        // "bank" so that regenerateQuestion can draw a replacement from the same bank.
        return new QuizQuestion(id, text, optionTexts, correctIndex, question.topic, question.difficulty, "bank", subject, null, null, 768);
    }

    /**
     * Calls pickFromBank with no topic filter. When bit 0x80 of mask is set, the unit tag is
     * replaced with "".
     */
    public static QuizQuestion pickFromBankAnyTopic(List bank, int difficulty, Set excludeIds, AbstractRandom rng, String subject, int grade, String unitTag, int mask) {
        return pickFromBank(bank, difficulty, excludeIds, rng, null, subject, grade, (mask & 0x80) != 0 ? "" : unitTag);
    }

    /**
     * A template name that matches exactly is used whatever the grade. An unknown name, or null,
     * falls through to choosing at random among the templates for the grade.
     */
    public static QuizQuestion pickTemplate(int difficulty, AbstractRandom rng, String templateName, int grade) {
        Iterable list = templates;
        if (templateName != null) {
            QuestionTemplate questionTemplate = null;
            for (Object item : list) {
                if (((QuestionTemplate) item).name.equals(templateName)) {
                    questionTemplate = (QuestionTemplate) item;
                    break;
                }
            }
            if (questionTemplate != null) {
                return (QuizQuestion) questionTemplate.generator.generate(difficulty, rng);
            }
        }
        // grades outside 1..6 count as grade 6
        if (1 > grade || grade >= 7) {
            grade = 6;
        }
        ArrayList matching = new ArrayList<>();
        for (Object template : list) {
            IntProgression range = ((QuestionTemplate) template).range;
            // Ranges are inclusive at both ends: grade 3 matches a 2..3 range and a 3..4 range.
            if (grade <= range.last && range.first <= grade) {
                matching.add(template);
            }
        }
        // If nothing matches, the grade-6 templates are used so that pickOne always gets a
        // non-empty list.
        if (matching.isEmpty()) {
            matching = new ArrayList<>();
            for (Object template : list) {
                IntProgression range = ((QuestionTemplate) template).range;
                if (6 <= range.last && range.first <= 6) {
                    matching.add(template);
                }
            }
        }
        // The generator receives the difficulty unchanged; pickTemplate does no clamping of its
        // own.
        return (QuizQuestion) ((QuestionTemplate) CollectionUtils.pickOne(matching, rng)).generator.generate(difficulty, rng);
    }

    /**
     * Tries the shared pool three times, from strict to loose: two level filters for the language
     * and difficulty that differ in their last argument, then a filter on subject only. Only if
     * all three miss does it build a question locally. Bit 0x40 of mask blanks the unit key, but
     * the unit tag is always passed through.
     */
    public static QuizQuestion fetchQuestion(String subject, int difficulty, int grade, String unitTag, String unitKey, int mask) {
        DefaultRandom rng = AbstractRandom.DEFAULT;
        String key = (mask & 0x40) != 0 ? "" : unitKey;
        // Normalising first means the pool filters and pickQuestion see the same subject string;
        // unknown subjects become "math".
        String language = normalizeLanguage(subject);
        QuizQuestion pooled = QuizPool.removeFirstMatching(new PoolLevelFilter(language, difficulty, 0));
        if (pooled == null) {
            pooled = QuizPool.removeFirstMatching(new PoolLevelFilter(language, difficulty, 1));
            if (pooled == null) {
                pooled = QuizPool.removeFirstMatching(new PoolSubjectFilter(1, language));
            }
        }
        // removeFirstMatching takes the question out of the pool, so it is not handed out twice.
        if (pooled != null) {
            return pooled;
        }
        return pickQuestion(language, difficulty, EmptyReadOnlySet.INSTANCE, rng, grade, unitTag, key);
    }

    /**
     * The comparison is exact and case-sensitive, so "English" maps to "math".
     */
    public static String normalizeLanguage(String subject) {
        return (!subject.equals("chinese") && !subject.equals("english")) ? "math" : subject;
    }

    /**
     * Formats to two decimals with Locale.US, so the separator is always '.', which the trimming
     * depends on. Trailing zeros are removed first and then a trailing dot. Examples: 3.50 gives
     * "3.5", 12.0 gives "12.00", then "12.", then "12", and 1.256 gives "1.26". NaN and infinities
     * print as "NaN" and "Infinity".
     */
    public static String formatNumber(double n) {
        if (!Double.isNaN(n) && !Double.isInfinite(n)) {
            return StringUtils.trimEnd(StringUtils.trimEnd(String.format(Locale.US, "%.2f", Arrays.copyOf(new Object[]{Double.valueOf(n)}, 1)), '0'), '.');
        }
        return String.valueOf(n);
    }

    /**
     * A zero denominator returns (num, 1). Otherwise both parts are divided by the gcd of their
     * absolute values, so signs are kept.
     */
    public static Pair reduceFraction(int num, int den) {
        if (den == 0) {
            return new Pair(Integer.valueOf(num), Integer.valueOf(1));
        }
        int current = Math.abs(num);
        int next = Math.abs(den);
        int gcd;
        // Euclid's algorithm
        while (true) {
            int remainder = next;
            gcd = current;
            current = remainder;
            if (current == 0) {
                break;
            }
            next = gcd % current;
        }
        if (gcd == 0) {
            gcd = 1;
        }
        return new Pair(Integer.valueOf(num / gcd), Integer.valueOf(den / gcd));
    }

    /**
     * Chooses a replacement based on where the original question came from. For "ai", it tries the
     * pool by topic and then builds a new question. For "bank", it draws from the same bank and
     * topic. For "wp", it asks the same word in the opposite direction. For anything else, it
     * reruns the named math template. The original id is excluded wherever the path takes an
     * exclusion set.
     */
    public static QuizQuestion regenerateQuestion(QuizQuestion original, int difficulty, int grade, String unitTag, String unitKey) {
        DefaultRandom rng = AbstractRandom.DEFAULT;
        String language = normalizeLanguage(original.subjectTag);
        if (DiagnosticsHelper.areEqual(original.source, "ai")) {
            String topic = original.topic;
            // The pool is tried with topic and difficulty first, then with subject and topic only,
            // before a local question is built.
            QuizQuestion pooled = QuizPool.removeFirstMatching(new PoolTopicFilter(difficulty, language, topic));
            if (pooled == null) {
                pooled = QuizPool.removeFirstMatching(new PoolSubjectTopicFilter(1, language, topic));
            }
            if (pooled != null) {
                return pooled;
            }
            // This path goes through pickQuestion, so the difficulty is clamped to 1..3 here.
            return pickQuestion(language, difficulty, SetHelpers.setOf(original.id), rng, grade, unitTag, unitKey);
        }
        if (DiagnosticsHelper.areEqual(original.template, "bank")) {
            // Only English uses QuizBank; Chinese, and any language that normalises to math, use
            // QuestionBank.
            return pickFromBank(language.equals("english") ? QuizBank.questions : QuestionBank.questions, difficulty, SetHelpers.setOf(original.id), rng, original.topic, language, grade, unitTag);
        }
        if (DiagnosticsHelper.areEqual(original.template, "wp")) {
            QuizQuestion wordQuestion;
            synchronized (WordPackManager.lock) {
                // word question ids have the form prefix|english|direction
                List parts = StringUtils.split(original.id, new String[]{"|"});
                wordQuestion = null;
                // An id with fewer than three parts cannot name a word, so wordQuestion stays null
                // and the englishQuestion fallback below runs.
                if (parts.size() >= 3) {
                    String english = (String) parts.get(1);
                    ArrayList allWords = WordPackManager.allWords;
                    WordEntry word = null;
                    // The first entry whose English text matches is used, searched across all
                    // words rather than a single grade.
                    for (Object item : allWords) {
                        if (DiagnosticsHelper.areEqual(((WordEntry) item).english, english)) {
                            word = (WordEntry) item;
                            break;
                        }
                    }
                    if (word != null) {
                        // ask the same word in the other direction
                        String direction;
                        if (DiagnosticsHelper.areEqual(parts.get(2), "e2z")) {
                            direction = "z2e";
                        } else {
                            direction = "e2z";
                        }
                        // A grade of 0 or less uses the grade-6 list, and an empty list widens to
                        // all words, so distractors come from the closest available pool.
                        List pool = WordPackManager.wordsForGrade(word.grade > 0 ? word.grade : 6);
                        if (pool.isEmpty()) {
                            pool = WordPackManager.allWords;
                        }
                        boolean englishToChinese = direction.equals("e2z");
                        String answer;
                        if (englishToChinese) {
                            answer = word.chinese;
                        } else {
                            answer = word.english;
                        }
                        List distractors = WordPackManager.collectDistractors(word, pool, englishToChinese, rng);
                        // This repeats the assembly in englishQuestion, but it does not touch the
                        // recent-word cache and it keeps the original question's difficulty.
                        if (distractors.size() >= 3) {
                            ArrayList choices = new ArrayList<>(distractors.size() + 1);
                            choices.addAll(distractors);
                            choices.add(answer);
                            List shuffledChoices = ListFactory.shuffled(choices, rng);
                            String id = WordPackManager.wordKey(word, direction);
                            String text;
                            if (englishToChinese) {
                                text = word.english + " \u7684\u610f\u601d\u662f\uff1f";
                            } else {
                                text = "\u300c" + word.chinese + "\u300d\u7528\u82f1\u8bed\u600e\u4e48\u8bf4\uff1f";
                            }
                            int indexOf = shuffledChoices.indexOf(answer);
                            int correctIndex = indexOf < 0 ? 0 : indexOf;
                            String topic = englishToChinese ? "\u8bcd\u6c47\u00b7\u82f1\u8bd1\u4e2d" : "\u8bcd\u6c47\u00b7\u4e2d\u8bd1\u82f1";
                            wordQuestion = new QuizQuestion(id, text, shuffledChoices, correctIndex, topic, original.difficulty, "wp", "english", "builtin", null, 512);
                        }
                    }
                }
            }
            if (wordQuestion == null) {
                // The fallback excludes the original id and goes through the 60/40 split in
                // englishQuestion, so the result may also be a bank question.
                return englishQuestion(difficulty, SetHelpers.setOf(original.id), rng, grade, unitTag, unitKey);
            }
            return wordQuestion;
        }
        // The original template name asks pickTemplate for the same kind of math question. A name
        // that is not in the table gets a random template for the grade instead.
        return pickTemplate(difficulty, rng, original.template, grade);
    }
}
