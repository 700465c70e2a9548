/*
 * Interface type that declares no methods.
 */
package unnamed;

public interface ResolveKey {
}
