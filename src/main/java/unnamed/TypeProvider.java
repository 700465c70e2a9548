/*
 * Single-method contract that supplies a Class object.
 */
package unnamed;

public interface TypeProvider {
    Class getType();
}
