package unnamed;

/**
 * Interface with no declared members; implementers need supply nothing.
 */
public interface Completion {
}
