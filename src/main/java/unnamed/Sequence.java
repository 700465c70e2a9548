package unnamed;

import java.util.Iterator;

/** Kotlin Sequence: a lazily evaluated source of items. */
public interface Sequence {
    Iterator iterator();
}
