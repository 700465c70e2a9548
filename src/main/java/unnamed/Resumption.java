/*
 * Abstract resume target that takes either a result value or a throwable.
 */
package unnamed;

public abstract class Resumption {
    public abstract Object resumeWith(Object result);

    public abstract void resumeWithException(Throwable exception);
}
