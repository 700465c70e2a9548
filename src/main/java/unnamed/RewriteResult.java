package unnamed;

import java.util.List;

/** The questions after an AI rewording, with how many were rewritten and how many kept as they were. */
public final class RewriteResult {
    public final List questions;
    public final int rewritten;
    public final int unchanged;

    public RewriteResult(List questions, int rewritten, int unchanged) {
        this.questions = questions;
        this.rewritten = rewritten;
        this.unchanged = unchanged;
    }
}
