package unnamed;

import java.util.ArrayDeque;

/** Recently asked English words, oldest first (Kotlin ArrayDeque; the caller caps it). */
public final class WordCache {
    private final ArrayDeque<Object> items = new ArrayDeque<>();
    public int size;

    public boolean contains(Object value) {
        return items.contains(value);
    }

    public void addLast(Object value) {
        items.addLast(value);
        size = items.size();
    }

    public Object removeFirst() {
        Object first = items.removeFirst();
        size = items.size();
        return first;
    }

    public void clear() {
        items.clear();
        size = 0;
    }
}
