/*
 * A Marker carrying a StackFrame array; the constructor stores neither argument.
 */
package unnamed;

public final class SuspendedResult implements Marker {
    public StackFrame[] frames;

    public SuspendedResult(int count, ExecutionContext context) {
    }
}
