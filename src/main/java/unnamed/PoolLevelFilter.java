package unnamed;

/** Pool filter by subject and level: kind 0 the same difficulty, kind 1 a difficulty at most one off. */
public final class PoolLevelFilter implements ValueSelector {
    public final String subject;
    public final int difficulty;
    public final int kind;

    public PoolLevelFilter(String subject, int difficulty, int kind) {
        this.subject = subject;
        this.difficulty = difficulty;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        QuizQuestion q = (QuizQuestion) value;
        if (!q.subjectTag.equals(subject)) return Boolean.FALSE;
        return kind == 0 ? q.difficulty == difficulty : Math.abs(q.difficulty - difficulty) <= 1;
    }
}
