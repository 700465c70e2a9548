package unnamed;

import java.util.Collections;
import java.util.Set;

/** Kotlin emptySet(). */
public final class EmptyReadOnlySet {
    /**
     * Collections.emptySet is immutable, so add throws UnsupportedOperationException.
     */
    public static final Set INSTANCE = Collections.emptySet();
}
