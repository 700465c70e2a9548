package unnamed;

import java.util.Iterator;

/**
 * Read-only iterator that passes each source element through the collection's transformer as it is
 * returned.
 */
public final class MappingIterator implements Iterator {
    public final TransformedCollection collection;
    public final Iterator iterator;

    public MappingIterator(TransformedCollection transform_an_iterable) {
        this.collection = transform_an_iterable;
        // The collection's source must be a WrappedIterable, or the cast throws
        // ClassCastException.
        this.iterator = new WrappedIterableIterator((WrappedIterable) transform_an_iterable.source);
        }

    @Override public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override public final Object next() {
        return ((LabelComparator) this.collection.transformer).invoke(this.iterator.next());
    }

    @Override public final void remove() { throw new UnsupportedOperationException("Operation is not supported for read-only collection"); }
}
