package unnamed;

/**
 * Context key type with an eagerly created shared INSTANCE.
 */
public final class CancellableKey implements ContextKey {
    public static final CancellableKey INSTANCE = new CancellableKey();
}
