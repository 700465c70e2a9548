/*
 * Interface with no methods, implemented by ReusableContinuation.
 */
package unnamed;

public interface Resumable {
}
