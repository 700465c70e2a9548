/*
 * Continuation type constructed from a dispatcher and an inner continuation.
 */
package unnamed;

public final class InterceptedContinuation implements Continuation {
    public InterceptedContinuation(Dispatcher dispatcher, Continuation continuation) {
    }
}
