/*
 * Serializable wrapper that carries a caught Throwable as an ordinary value, so code can return an
 * error instead of throwing it; two Failures are equal when their exceptions compare equal through
 * DiagnosticsHelper.areEqual.
 */
package unnamed;

import java.io.Serializable;

public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable throwable) {
        this.exception = throwable;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Failure && DiagnosticsHelper.areEqual(this.exception, ((Failure) other).exception);
    }

    @Override
    public int hashCode() {
        return this.exception.hashCode();
    }

    @Override
    public String toString() {
        return "Failure(" + this.exception + ')';
    }
}
