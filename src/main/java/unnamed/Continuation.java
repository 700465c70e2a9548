package unnamed;

/**
 * Interface with no declared members, implementable by any class.
 */
public interface Continuation {
}
