package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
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
                                      Comparator2 transform, int mask) {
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
}
