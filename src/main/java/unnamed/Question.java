package unnamed;

import java.util.Collections;
import java.util.List;

/** One built-in bank question (QuestionBank, QuizBank); grade is the school grade it suits. */
public final class Question {
    public final String id;
    public final String text;
    public final List options;
    public final int answerIndex;
    public final String topic;
    public final int difficulty;
    public final int grade;
    /** Textbook tags; no bank entry sets any, so this is always empty. */
    public final List unitTags = Collections.emptyList();

    public Question(String id, String text, List options, int answerIndex, String topic, int difficulty, int grade) {
        this.id = id;
        this.text = text;
        this.options = options;
        this.answerIndex = answerIndex;
        this.topic = topic;
        this.difficulty = difficulty;
        this.grade = grade;
    }
}
