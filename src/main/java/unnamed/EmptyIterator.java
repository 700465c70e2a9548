package unnamed;

import java.util.Iterator;

/**
 * An iterator that is empty and does not return any elements.
 */
public final class EmptyIterator extends AppIntegrityGuard implements Iterator {
    @Override
    public final boolean hasNext() {
        return false;
    }

    @Override
    public final Object next() {
        // Returns null rather than throwing, because hasNext is always false.
        return null;
    }
}
