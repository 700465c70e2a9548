package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Kotlin sequence helpers, only the members that are called. */
public final class SequenceUtils {
    /** Kotlin Sequence.toList(). */
    public static List toList(Sequence sequence) {
        ArrayList out = new ArrayList();
        for (Iterator it = sequence.iterator(); it.hasNext(); ) out.add(it.next());
        return out;
    }
}
