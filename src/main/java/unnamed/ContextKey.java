package unnamed;

/**
 * Empty interface used as the key type for ExecutionContext lookups.
 */
public interface ContextKey {
}
