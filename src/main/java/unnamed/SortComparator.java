package unnamed;

import java.io.File;
import java.util.Comparator;

/** kind 2: Pairs by their first value (natural order); kind 3: Files by name. */
public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 2:
                return ((Comparable) ((Pair) a).first).compareTo(((Pair) b).first);
            default:
                return ((File) a).getName().compareTo(((File) b).getName());
        }
    }
}
