/*
 * Declares a context keyed by ContextKey that can be merged, have a key removed, be folded over,
 * and be looked up.
 */
package unnamed;

public interface ExecutionContext {
    ExecutionContext plus(ExecutionContext that);

    ExecutionContext minusKey(ContextKey key);

    Object fold(Object initial, Operation operation);

    ContextElement get(ContextKey key);
}
