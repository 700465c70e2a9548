/*
 * Abstract base type whose single constructor accepts an int arity.
 */
package unnamed;

public abstract class AbstractFunction {
    public AbstractFunction(int arity) {
    }
}
