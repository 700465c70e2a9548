/*
 * Read-only lazy iterator that steps through the collection's source and passes each element to
 * the collection's FieldSelector transformer before returning it.
 */
package unnamed;

import java.util.Iterator;

public final class MappingIterator implements Iterator {
    public final TransformedCollection collection;
    public final Iterator iterator;

    public MappingIterator(TransformedCollection collection) {
        this.collection = collection;
        // The source must be a WrappedIterable, or construction throws ClassCastException.
        this.iterator = new WrappedIterableIterator((WrappedIterable) collection.source);
        }

    @Override public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override public final Object next() {
        return ((FieldSelector) this.collection.transformer).invoke(this.iterator.next());
    }

    @Override public final void remove() { throw new UnsupportedOperationException("Operation is not supported for read-only collection"); }
}
