package unnamed;

/** Kotlin kotlin.collections list helpers, only the members that are called. */
public final class ListFactory {
    /** Kotlin listOf(vararg); same as CollectionUtils.listOf. */
    public static java.util.List of(Object[] items) {
        return CollectionUtils.listOf(items);
    }

    /** Kotlin listOf(vararg); same as CollectionUtils.listOf. */
    public static java.util.List listOf(Object... items) {
        return CollectionUtils.listOf(items);
    }

    /** Kotlin shuffled(random): a new list, Fisher-Yates from the end with random.nextInt(i + 1). */
    public static java.util.List shuffled(Iterable items, AbstractRandom random) {
        java.util.ArrayList out = new java.util.ArrayList();
        for (Object item : items) out.add(item);
        for (int i = out.size() - 1; i > 0; i--) {
            java.util.Collections.swap(out, i, random.nextIntUntil(i + 1));
        }
        return out;
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }
}
