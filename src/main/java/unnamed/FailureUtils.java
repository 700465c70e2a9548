/*
 * Returns the exception stored in a Failure result, and null for any other result, including a
 * successful value.
 */
package unnamed;

import java.io.Serializable;

public abstract class FailureUtils implements Serializable {
    public static final Throwable getFailureCause(Object result) {
        if (result instanceof Failure) {
            return ((Failure) result).exception;
        }
        return null;
    }
}
