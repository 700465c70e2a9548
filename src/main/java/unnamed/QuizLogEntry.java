/*
 * Immutable record of one quiz answer: timestamp ts, app pkg and label, question stem, chosen
 * option, ans and the ok flag, all set once in the constructor.
 */
package unnamed;

/** 一条答题记录（quiz_logs 的一项） */
public final class QuizLogEntry {
    public final long ts;
    public final String pkg;
    public final String label;
    public final String stem;
    public final String chosen;
    public final String ans;
    public final boolean ok;

    public QuizLogEntry(long ts, String pkg, String label, String stem, String chosen, String ans, boolean ok) {
        this.ts = ts;
        this.pkg = pkg;
        this.label = label;
        this.stem = stem;
        this.chosen = chosen;
        this.ans = ans;
        this.ok = ok;
    }
}
