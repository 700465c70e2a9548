package unnamed;

/** A math template: its name, the inclusive grade range and the generator (level, random) -> QuizQuestion. */
public final class QuestionTemplate {
    public final String name;
    public final IntProgression range;
    public final Operation generator;

    public QuestionTemplate(String name, IntProgression range, Operation generator) {
        this.name = name;
        this.range = range;
        this.generator = generator;
    }
}
