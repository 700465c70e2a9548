package unnamed;

/**
 * Callback token constructed from an int kind and a target object.
 */
public final class IndexedCallback {
    public IndexedCallback(int kind, Object target) {
    }
}
