/*
 * Orders objects by Comparable keys taken from each selector in turn, moving to the next selector
 * only on a tie.
 */
package unnamed;

import java.util.Comparator;

/** Kotlin compareBy(vararg selectors): the first selector that differs decides; null sorts first. */
public final class SelectorComparator implements Comparator {
    public final ValueSelector[] selectors;

    public SelectorComparator(ValueSelector[] selectors) {
        this.selectors = selectors;
    }

    @Override
    public final int compare(Object a, Object b) {
        for (ValueSelector s : selectors) {
            Comparable x = (Comparable) s.invoke(a);
            Comparable y = (Comparable) s.invoke(b);
            // x == y covers two nulls and the same object; e.g. keys null and 3 give -1, so the
            // null sorts first.
            int c = x == y ? 0 : x == null ? -1 : y == null ? 1 : x.compareTo(y);
            if (c != 0) return c;
        }
        // When every key ties, or there are no selectors, the objects compare as equal.
        return 0;
    }
}
