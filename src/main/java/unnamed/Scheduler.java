/*
 * Abstract scheduler that accepts tasks and wraps completion handlers, plus a static lookup of a
 * node's predecessor.
 */
package unnamed;

public abstract class Scheduler {
    public static Node prev(Node node) {
        return null;
    }

    public abstract void schedule(Object task);

    public abstract Object wrapCompletion(Completion handler, Object value);
}
