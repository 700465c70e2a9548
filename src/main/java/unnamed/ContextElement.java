package unnamed;

/**
 * Interface marking a single ExecutionContext element; it adds no members.
 */
public interface ContextElement extends ExecutionContext {
}
