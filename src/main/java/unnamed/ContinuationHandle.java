package unnamed;

/**
 * Another memberless interface, serving purely as a type.
 */
public interface ContinuationHandle {
}
