/*
 * Sequence over one of two sources, picked by kind: a RetryTask, for which each iterator call
 * builds a new WrappedIterableIterator, or an Iterator, which is returned as is every time, so it
 * can be walked only once.
 */
package unnamed;

import java.util.Iterator;

public final class WrappedIterable implements Sequence {
    public final int kind;
    public final Object source;

    public WrappedIterable(RetryTask source) {
        kind = 0;
        this.source = source;
    }

    public WrappedIterable(Iterator source) {
        kind = 1;
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                return new WrappedIterableIterator(this);
            default:
                return (Iterator) this.source;
        }
    }
}
