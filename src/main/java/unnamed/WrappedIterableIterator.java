package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator of a kind-0 WrappedIterable (Kotlin generateSequence(seed, MatchResult::next)): the seed's value first,
 * then MatchStep on the previous item, until null.
 */
public final class WrappedIterableIterator implements Iterator {
    public final WrappedIterable iterable;
    private Object nextItem;
    /** -2 before the seed, -1 next item unknown, 0 done, 1 nextItem is ready. */
    private int nextState = -2;

    public WrappedIterableIterator(WrappedIterable iterable) {
        this.iterable = iterable;
    }

    private void calcNext() {
        nextItem = nextState == -2 ? ((RetryTask) iterable.source).invoke() : MatchStep.INSTANCE.invoke(nextItem);
        nextState = nextItem == null ? 0 : 1;
    }

    @Override
    public boolean hasNext() {
        if (nextState < 0) calcNext();
        return nextState == 1;
    }

    @Override
    public Object next() {
        if (nextState < 0) calcNext();
        if (nextState == 0) throw new NoSuchElementException();
        Object result = nextItem;
        nextState = -1;
        return result;
    }
}
