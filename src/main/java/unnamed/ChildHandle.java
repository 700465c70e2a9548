package unnamed;

/**
 * Callback interface whose childCancelled takes a cause and returns a boolean.
 */
public interface ChildHandle {
    boolean childCancelled(Throwable cause);
}
