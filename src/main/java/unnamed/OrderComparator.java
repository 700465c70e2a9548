/*
 * Compares Comparable values in natural order (order 0) or reversed order (any other value) by
 * swapping the operands. reversed() flips between the two shared instances. The getClass calls
 * make a null operand throw NullPointerException before compareTo runs.
 */
package unnamed;

import java.util.Comparator;

public final class OrderComparator implements Comparator {
    public static final OrderComparator NATURAL = new OrderComparator(0);
    public static final OrderComparator REVERSED = new OrderComparator(1);
    public final int order;

    public OrderComparator(int order) {
        this.order = order;
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        switch (this.order) {
            case 0: {
                Comparable left = (Comparable) first;
                Comparable right = (Comparable) second;
                left.getClass();
                right.getClass();
                return left.compareTo(right);
            }
            default: {
                Comparable left = (Comparable) first;
                Comparable right = (Comparable) second;
                left.getClass();
                right.getClass();
                // Swapping the operands reverses the order without negating the result, so a
                // compareTo that returns Integer.MIN_VALUE still gives the right sign.
                return right.compareTo(left);
            }
        }
    }

    @Override // java.util.Comparator
    public final Comparator reversed() {
        switch (this.order) {
            case 0:
                // Any order other than 0 reverses to NATURAL, in line with the default branch of
                // compare.
                return REVERSED;
            default:
                return NATURAL;
        }
    }
}
