package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;

/** Kotlin kotlin.collections helpers (second facade), only the members that are called. */
public final class CollectionUtils2 {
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
