package unnamed;

/**
 * Context keys told apart by kind: 0 is the exception-handler key and 1 the interceptor key.
 */
public final class CoroutineKeys implements ContextKey {
    public static final CoroutineKeys EXCEPTION_HANDLER_KEY = new CoroutineKeys(0);
    public static final CoroutineKeys INTERCEPTOR_KEY = new CoroutineKeys(1);

    public CoroutineKeys(int kind) {
    }
}
