package unnamed;

/**
 * Shared ExecutionContext instance holding no elements; get returns null for any key, so lookups
 * through it find nothing.
 */
public final class EmptyContext implements ExecutionContext {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public ExecutionContext plus(ExecutionContext that) {
        return null;
    }

    @Override
    public ExecutionContext minusKey(ContextKey key) {
        return null;
    }

    @Override
    public Object fold(Object initial, Operation operation) {
        return null;
    }

    @Override
    public ContextElement get(ContextKey key) {
        return null;
    }
}
