/*
 * Abstract continuation base with fields for an execution context and an intercepted continuation.
 */
package unnamed;

public abstract class InterceptableContinuation implements Continuation {
    public ExecutionContext context;
    public Continuation intercepted;
}
