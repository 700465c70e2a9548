package unnamed;

/** Outcome of an AI question request: questions added, message, success. */
public final class QuizResult {
    public final int added;
    public final String message;
    public final boolean ok;

    public QuizResult(int added, String message, boolean ok) {
        this.added = added;
        this.message = message;
        this.ok = ok;
    }
}
