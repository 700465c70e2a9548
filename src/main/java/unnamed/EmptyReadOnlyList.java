package unnamed;

import java.util.Collections;
import java.util.List;

/** Kotlin emptyList(). */
public final class EmptyReadOnlyList {
    /**
     * Collections.emptyList is immutable, so add or set throws UnsupportedOperationException.
     */
    public static final List INSTANCE = Collections.emptyList();
}
