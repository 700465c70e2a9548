package unnamed;

/** Receives the outcome of an AI question request. */
public interface QuizResultCallback {
    void accept(QuizResult result);
}
