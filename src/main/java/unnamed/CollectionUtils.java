package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/** Kotlin kotlin.collections helpers, only the members that are called. */
public final class CollectionUtils {
    public static List listOf(Object[] items) {
        return Arrays.asList(items);
    }

    /** The first n elements (all of them if fewer). */
    public static List take(Iterable items, int n) {
        ArrayList out = new ArrayList();
        for (Object item : items) {
            if (out.size() >= n) break;
            out.add(item);
        }
        return out;
    }

    public static List toList(Iterable items) {
        ArrayList out = new ArrayList();
        for (Object item : items) out.add(item);
        return out;
    }

    public static List plus(java.util.Collection first, Iterable second) {
        ArrayList out = new ArrayList(first);
        for (Object item : second) out.add(item);
        return out;
    }

    public static java.util.Set toSet(Iterable items) {
        java.util.LinkedHashSet out = new java.util.LinkedHashSet();
        for (Object item : items) out.add(item);
        return out;
    }

    /** Kotlin joinToString$default: mask bit i set = argument i (separator, prefix, postfix, transform) takes its default. */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix,
                                      ValueSelector transform, int mask) {
        StringBuilder sb = new StringBuilder((mask & 2) != 0 ? "" : prefix);
        int count = 0;
        for (Object item : items) {
            if (count++ > 0) sb.append((mask & 1) != 0 ? ", " : separator);
            sb.append((mask & 8) != 0 || transform == null ? String.valueOf(item) : String.valueOf(transform.invoke(item)));
        }
        return sb.append((mask & 4) != 0 ? "" : postfix).toString();
    }

    /** Kotlin setOf(vararg): insertion-ordered set. */
    public static Set setOf(Object... items) {
        return new LinkedHashSet(Arrays.asList(items));
    }

    /** The element at index, or null when index is out of range. */
    public static Object getOrNull(List list, int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public static String toTraceString(String name) {
        return null;
    }

    /** Kotlin collectionSizeOrDefault(10): the size of a collection, else 10. */
    public static int sizeOrDefault(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }

    /** Kotlin random(random): one element drawn with random.nextInt(size). */
    public static Object pickOne(List items, AbstractRandom random) {
        if (items.isEmpty()) throw new NoSuchElementException("Collection is empty.");
        return items.get(random.nextIntUntil(items.size()));
    }

    /** Kotlin distinct(): first occurrences, in order. */
    public static List distinct(Iterable items) {
        LinkedHashSet set = new LinkedHashSet();
        for (Object item : items) set.add(item);
        return new ArrayList(set);
    }

    /** Kotlin sorted(): natural order, in a new list. */
    public static List sorted(Iterable items) {
        ArrayList out = new ArrayList();
        for (Object item : items) out.add(item);
        Collections.sort(out);
        return out;
    }

    /** Kotlin sortedWith(comparator): a stable sort into a new list. */
    public static List sortedWith(Iterable items, java.util.Comparator comparator) {
        ArrayList out = new ArrayList();
        for (Object item : items) out.add(item);
        out.sort(comparator);
        return out;
    }

    /** Kotlin firstOrNull(): the first element, or null when empty. */
    public static Object firstOrNull(List items) {
        return items.isEmpty() ? null : items.get(0);
    }

    public static Iterable asIterable(Iterable items) {
        return items;
    }
}
