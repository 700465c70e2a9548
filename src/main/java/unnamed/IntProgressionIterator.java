/*
 * Walks an arithmetic int progression from first toward last by step, giving ints through nextInt
 * or boxed Integers through next.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntProgressionIterator implements Iterator {
    private final int last;
    private final int step;
    public boolean hasNext;
    private int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.last = last;
        this.step = step;
        // Empty when step points away from last; e.g. first 5, last 1, step 1 gives hasNext false.
        this.hasNext = step > 0 ? first <= last : first >= last;
        // When the progression is empty, next starts at last, so the first nextInt takes the value
        // == last branch and throws.
        this.next = this.hasNext ? first : last;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    public int nextInt() {
        int value = next;
        // Iteration ends only on hitting last exactly, so first and last must differ by a multiple
        // of step; e.g. 0 to 6 by 2 yields 0, 2, 4, 6.
        if (value == last) {
            if (!hasNext) throw new NoSuchElementException();
            hasNext = false;
        } else {
            next += step;
        }
        return value;
    }

    @Override
    public Object next() {
        return Integer.valueOf(nextInt());
    }
}
