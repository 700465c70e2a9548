package unnamed;

import java.util.Collections;
import java.util.Set;

/** Kotlin kotlin.collections set helpers, only the members that are called. */
public final class SetHelpers {
    /** Kotlin setOf(element). */
    public static Set setOf(Object element) {
        return Collections.singleton(element);
    }
}
