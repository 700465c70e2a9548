package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galvatra.kids.ChannelHarness;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 5 jobs 1 and 2: the next quiz question, and another of the same kind after a wrong answer. */
@RunWith(RobolectricTestRunner.class)
public class QuizQuestionsTest {
    private static final Set<String> UNIT_U2 = Set.of("cat", "dog", "bird", "fish", "duck", "pig", "tiger", "monkey", "elephant", "kangaroo");

    private static AbstractRandom seeded(long seed) {
        Random r = new Random(seed);
        return new RandomBase() {
            @Override
            public Random getRandom() {
                return r;
            }
        };
    }

    private static QuizQuestion ai(String id, String subject, String topic, int difficulty) {
        return new QuizQuestion(id, "AI 题 " + id + "：下列哪一项正确？", List.of("甲", "乙", "丙", "丁"), 1, topic, difficulty, "ai", subject, "ai", null);
    }

    /** The next question exactly as the overlay (RAS) asks for it. */
    private static QuizQuestion next() {
        return QuestionGenerator.fetchQuestion(ControlStore.getSubject(), ControlStore.getDifficulty(), ControlStore.getGrade(),
                ControlStore.getBookForSubject(ControlStore.getSubject()), ControlStore.getWordUnit(), 12);
    }

    private static void assertFourDistinct(QuizQuestion q) {
        assertEquals(q.toString(), 4, q.options.size());
        assertEquals(q.toString(), 4, new HashSet<Object>(q.options).size());
        assertTrue(q.toString(), q.answerIndex >= 0 && q.answerIndex < 4);
    }

    /** The shown options are the bank entry's, and the marked one is the bank's answer. */
    private static Question assertFromBank(List bank, QuizQuestion q) {
        for (Object o : bank) {
            Question b = (Question) o;
            if (b.id.equals(q.id)) {
                assertEquals(b.text, q.stem);
                assertEquals(new HashSet<Object>(b.options), new HashSet<Object>(q.options));
                assertEquals(b.options.get(b.answerIndex), q.options.get(q.answerIndex));
                return b;
            }
        }
        throw new AssertionError("not in the bank: " + q);
    }

    private static String meaning(String english) {
        for (Object o : WordPackManager.allWords) {
            if (((WordEntry) o).english.equals(english)) return ((WordEntry) o).chinese;
        }
        throw new AssertionError(english);
    }

    @Test
    public void everyMathTemplateGivesFourDistinctOptionsWithTheAnswerOnce() {
        AbstractRandom rng = seeded(42);
        for (int grade = 1; grade <= 6; grade++) {
            int inGrade = 0;
            for (Object t : QuestionGenerator.templates) {
                QuestionTemplate template = (QuestionTemplate) t;
                if (grade < template.range.first || grade > template.range.last) continue;
                inGrade++;
                for (int difficulty = 1; difficulty <= 3; difficulty++) {
                    for (int i = 0; i < 40; i++) {
                        QuizQuestion q = (QuizQuestion) template.generator.generate(difficulty, rng);
                        assertEquals(template.name, q.template);
                        assertFourDistinct(q);
                    }
                }
            }
            assertTrue("no template for grade " + grade, inGrade > 0);
        }
        // Above level 3 the within-20 sums still find a second number.
        for (int i = 0; i < 100; i++) assertFourDistinct(QuestionGenerator.pickTemplate(4, rng, "add_sub_20", 1));
    }

    /** Grade ranges are progressions: one counting down is not empty, and the step tells two apart. */
    @Test
    public void progressionsCountDownAndTellStepsApart() {
        IntProgression down = new IntProgression(10, 0, -2);
        assertFalse(down.isEmpty());
        assertNotEquals(IntProgression.EMPTY, down);
        assertNotEquals(new IntProgression(0, 10, 2), new IntProgression(0, 10, 5));
    }

    @Test
    public void nextQuestionFollowsTheStoredSettings() {
        ChannelHarness h = new ChannelHarness();
        QuizPool.clearPool();
        h.ok("setStudy", Map.of("grade", 3, "subject", "chinese"));
        h.ok("setDifficulty", Map.of("level", 1));

        // Pooled AI questions first: same level, then a level one off, then any level of the subject.
        QuizPool.addToPool(List.of(ai("e1", "english", "复习", 1), ai("c3", "chinese", "复习", 3),
                ai("c2", "chinese", "复习", 2), ai("c1", "chinese", "复习", 1)));
        assertEquals("c1", next().id);
        Map<String, Object> preview = h.ok("previewQuestion", null);
        assertEquals(ai("c2", "chinese", "复习", 2).stem, preview.get("stem"));
        assertEquals("乙", preview.get("answer"));
        assertEquals("c3", next().id);

        // Pool has no Chinese left: a bank question of the grade and level.
        QuizQuestion chinese = next();
        assertEquals("bank", chinese.template);
        assertEquals("chinese", chinese.subjectTag);
        Question source = assertFromBank(QuestionBank.questions, chinese);
        assertEquals(3, source.grade);
        assertEquals(1, source.difficulty);
        assertEquals(1, QuizPool.countBySubject("english"));

        // Math: a template of the stored grade.
        h.ok("setStudy", Map.of("grade", 5, "subject", "math"));
        for (int i = 0; i < 20; i++) {
            QuizQuestion q = next();
            QuestionTemplate template = null;
            for (Object t : QuestionGenerator.templates) {
                if (((QuestionTemplate) t).name.equals(q.template)) template = (QuestionTemplate) t;
            }
            assertNotNull(q.template, template);
            assertTrue(q.template, template.range.first <= 5 && 5 <= template.range.last);
            assertFourDistinct(q);
        }

        // English with a chosen word unit: word questions from that unit, or bank questions.
        h.ok("setStudy", Map.of("grade", 3, "subject", "english", "book", "pep"));
        h.ok("setWordUnit", Map.of("unit", "basic-g3|u2"));
        assertEquals("e1", next().id);
        assertEquals(0, QuizPool.countBySubject(null));
        int words = 0;
        int bank = 0;
        for (int i = 0; i < 60; i++) {
            QuizQuestion q = next();
            assertEquals("english", q.subjectTag);
            assertFourDistinct(q);
            if (q.template.equals("wp")) {
                words++;
                String[] id = q.id.split("\\|");
                assertTrue(q.id, UNIT_U2.contains(id[1]));
                String answer = id[2].equals("e2z") ? meaning(id[1]) : id[1];
                assertEquals(q.toString(), answer, q.options.get(q.answerIndex));
                assertTrue(q.stem, q.stem.contains(id[2].equals("e2z") ? id[1] : meaning(id[1])));
            } else {
                bank++;
                assertEquals("bank", q.template);
                assertTrue(assertFromBank(QuizBank.questions, q).grade <= 3);
            }
        }
        assertTrue("word questions " + words + ", bank " + bank, words > 0 && bank > 0);
    }

    @Test
    public void wrongAnswerBringsAnotherOfTheSameKind() {
        new ChannelHarness();
        QuizPool.clearPool();

        // AI question: the pool by topic at the level, then by topic alone, then a fresh local one.
        QuizQuestion original = ai("orig", "chinese", "成语", 2);
        QuizPool.addToPool(List.of(ai("x3", "chinese", "成语", 3), ai("y2", "chinese", "字词", 2), ai("x2", "chinese", "成语", 2)));
        assertEquals("x2", QuestionGenerator.regenerateQuestion(original, 2, 3, "tongbian", "").id);
        assertEquals("x3", QuestionGenerator.regenerateQuestion(original, 2, 3, "tongbian", "").id);
        QuizQuestion fresh = QuestionGenerator.regenerateQuestion(original, 2, 3, "tongbian", "");
        assertEquals("bank", fresh.template);
        assertEquals("chinese", fresh.subjectTag);
        assertEquals(1, QuizPool.countBySubject("chinese"));

        // Bank question: same bank and topic, another question.
        Question picked = null;
        for (Object o : QuestionBank.questions) {
            Question b = (Question) o;
            int sameGroup = 0;
            for (Object p : QuestionBank.questions) {
                if (((Question) p).grade == b.grade && ((Question) p).topic.equals(b.topic)) sameGroup++;
            }
            if (sameGroup >= 2) {
                picked = b;
                break;
            }
        }
        QuizQuestion bankQ = new QuizQuestion(picked.id, picked.text, picked.options, picked.answerIndex, picked.topic, picked.difficulty, "bank", "chinese", "builtin", null);
        for (int i = 0; i < 10; i++) {
            QuizQuestion again = QuestionGenerator.regenerateQuestion(bankQ, 2, picked.grade, "tongbian", "");
            assertNotEquals(picked.id, again.id);
            assertEquals(picked.topic, again.topic);
            assertEquals(picked.grade, assertFromBank(QuestionBank.questions, again).grade);
        }

        // Word question: the same word asked the other way round.
        QuizQuestion e2z = new QuizQuestion("wp|cat|e2z", "cat 的意思是？", List.of("猫", "狗", "鸟", "鱼"), 0, "词汇·英译中", 1, "wp", "english", "builtin", null);
        QuizQuestion z2e = QuestionGenerator.regenerateQuestion(e2z, 2, 3, "pep", "");
        assertEquals("wp|cat|z2e", z2e.id);
        assertEquals("「猫」用英语怎么说？", z2e.stem);
        assertEquals("词汇·中译英", z2e.topic);
        assertEquals("cat", z2e.options.get(z2e.answerIndex));
        assertFourDistinct(z2e);
        QuizQuestion back = QuestionGenerator.regenerateQuestion(z2e, 2, 3, "pep", "");
        assertEquals("wp|cat|e2z", back.id);
        assertEquals("猫", back.options.get(back.answerIndex));
        assertFourDistinct(back);

        // Math template: the same template again.
        QuizQuestion rect = QuestionGenerator.pickTemplate(2, seeded(7), "rect_area", 3);
        QuizQuestion rect2 = QuestionGenerator.regenerateQuestion(rect, 2, 3, "renjiao", "");
        assertEquals("rect_area", rect2.template);
        assertEquals("rect", rect2.figure.type);
        assertFourDistinct(rect2);
        assertFalse(rect2.id.isEmpty());
    }
}
