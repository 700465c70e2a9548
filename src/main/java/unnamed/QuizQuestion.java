/*
 * Holds one immutable quiz question: its stem, its answer options and the index of the correct
 * one. It also carries a topic, a difficulty, a template, a subject tag, a source and an optional
 * figure. equals compares all ten fields, hashCode folds them in field order with multiplier 31,
 * and toString lists them in the same order.
 */
package unnamed;

import java.util.List;

public final class QuizQuestion {
    public final String id;
    public final String stem;
    public final List options;
    public final int answerIndex;
    public final String topic;
    public final int difficulty;
    public final String template;
    public final String subjectTag;
    public final String source;
    public final Figure figure;

    public QuizQuestion(String id, String stem, List options, int answerIndex, String topic, int difficulty, String template, String subjectTag, String source, Figure figure) {
        // getClass throws NullPointerException on null, so options, topic, template, subjectTag
        // and source are required here; id, stem and figure are not checked.
        options.getClass();
        topic.getClass();
        template.getClass();
        subjectTag.getClass();
        source.getClass();
        this.id = id;
        this.stem = stem;
        this.options = options;
        this.answerIndex = answerIndex;
        this.topic = topic;
        this.difficulty = difficulty;
        this.template = template;
        this.subjectTag = subjectTag;
        this.source = source;
        this.figure = figure;
    }

    // Bits 0x80, 0x100 and 0x200 of the mask select the defaults for subjectTag, source and figure
    public QuizQuestion(String id, String stem, List options, int answerIndex, String topic, int difficulty, String template, String subjectTag, String source, Figure figure, int mask) {
        // For example, a mask of 0x300 (768) keeps subjectTag as given but sets source to
        // "builtin" and figure to null; other mask bits have no effect here.
        this(id, stem, options, answerIndex, topic, difficulty, template, (mask & 128) != 0 ? "math" : subjectTag, (mask & 256) != 0 ? "builtin" : source, (mask & 512) != 0 ? null : figure);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof QuizQuestion)) {
            return false;
        }
        QuizQuestion quizQuestion = (QuizQuestion) obj;
        // answerIndex and difficulty are compared as ints; every other field, including the
        // options list and the figure, goes through DiagnosticsHelper.areEqual.
        return DiagnosticsHelper.areEqual(this.id, quizQuestion.id) && DiagnosticsHelper.areEqual(this.stem, quizQuestion.stem) && DiagnosticsHelper.areEqual(this.options, quizQuestion.options) && this.answerIndex == quizQuestion.answerIndex && DiagnosticsHelper.areEqual(this.topic, quizQuestion.topic) && this.difficulty == quizQuestion.difficulty && DiagnosticsHelper.areEqual(this.template, quizQuestion.template) && DiagnosticsHelper.areEqual(this.subjectTag, quizQuestion.subjectTag) && DiagnosticsHelper.areEqual(this.source, quizQuestion.source) && DiagnosticsHelper.areEqual(this.figure, quizQuestion.figure);
    }

    @Override
    public final int hashCode() {
        int idHash = this.id.hashCode();
        int withStem = StringFormatter.combine(this.stem, idHash * 31, 31);
        int optionsHash = this.options.hashCode();
        int answerHash = Integer.hashCode(this.answerIndex);
        // Each step multiplies the running hash by 31 before the next field is mixed in, so the
        // field order determines the result.
        int withTopic = StringFormatter.combine(this.topic, ((((optionsHash + withStem) * 31) + answerHash) * 31), 31);
        int difficultyHash = Integer.hashCode(this.difficulty);
        int withSource = StringFormatter.combine(this.source, StringFormatter.combine(this.subjectTag, StringFormatter.combine(this.template, (withTopic + difficultyHash) * 31, 31), 31), 31);
        Figure figure = this.figure;
        // A null figure contributes 0, and the figure hash is added last without a further
        // multiplication by 31.
        return withSource + (figure != null ? figure.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "QuizQuestion(id=" + this.id + ", stem=" + this.stem + ", options=" + this.options + ", answerIndex=" + this.answerIndex + ", topic=" + this.topic + ", difficulty=" + this.difficulty + ", template=" + this.template + ", subjectTag=" + this.subjectTag + ", source=" + this.source + ", figure=" + this.figure + ")";
    }

    public final Figure getFigure() {
        return this.figure;
    }

    public final String getTopic() {
        return this.topic;
    }

    public final int getDifficulty() {
        return this.difficulty;
    }

    public final String getStem() {
        return this.stem;
    }
}
