/*
 * Single-method contract resolving a key to an object, given a continuation handle.
 */
package unnamed;

public interface Resolver {
    Object resolve(ResolveKey key, ContinuationHandle continuation);
}
