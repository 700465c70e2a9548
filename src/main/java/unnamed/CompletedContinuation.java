/*
 * Immutable record of a finished continuation: its result, an onCancellation selector, an
 * idempotentResume token and the cancellation cause. equals and hashCode cover all four fields,
 * and toString also prints a cancelHandler entry that is always null.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class CompletedContinuation {
    public final Throwable cancelCause;
    public final ValueSelector onCancellation;
    public final Object result;
    public final Object idempotentResume;

    /**
     * Flag bit 4 drops onCancellation and bit 16 drops the cancellation. idempotentResume is always
     * null here. For example, mask=20 clears both.
     */
    public CompletedContinuation(Object result, ValueSelector onCancellation, CancellationException cancelCause, int mask) {
        this(result, (mask & 4) != 0 ? null : onCancellation, null, (mask & 16) != 0 ? null : cancelCause);
    }

    /**
     * The same instance is equal at once; otherwise each field is compared with
     * DiagnosticsHelper.areEqual, and the first mismatch returns false.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof CompletedContinuation)) {
                return false;
            }
            CompletedContinuation completedContinuation = (CompletedContinuation) obj;
            if (!DiagnosticsHelper.areEqual(this.result, completedContinuation.result)) {
                return false;
            }
            if (!DiagnosticsHelper.areEqual(this.onCancellation, completedContinuation.onCancellation)) {
                return false;
            }
            if (!DiagnosticsHelper.areEqual(this.idempotentResume, completedContinuation.idempotentResume)) {
                return false;
            }
            if (!DiagnosticsHelper.areEqual(this.cancelCause, completedContinuation.cancelCause)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The result is weighted by 31^4, onCancellation by 31^2, idempotentResume by 31 and
     * cancelCause by 1, and null fields add 0; a result hashing to 1 with every other field null
     * gives 923521.
     */
    public final int hashCode() {
        Object obj = this.result;
        int hashCode = (obj == null ? 0 : obj.hashCode()) * 961;
        ValueSelector onCancellation = this.onCancellation;
        int hashCode2 = (hashCode + (onCancellation == null ? 0 : onCancellation.hashCode())) * 31;
        Object obj2 = this.idempotentResume;
        int hashCode3 = (hashCode2 + (obj2 == null ? 0 : obj2.hashCode())) * 31;
        Throwable th = this.cancelCause;
        return hashCode3 + (th != null ? th.hashCode() : 0);
    }

    public final String toString() {
        return "CompletedContinuation(result=" + this.result + ", cancelHandler=" + ((Object) null) + ", onCancellation=" + this.onCancellation + ", idempotentResume=" + this.idempotentResume + ", cancelCause=" + this.cancelCause + ')';
    }

    /**
     * Stores the four values as given; the masked constructor funnels into this one and passes
     * null for idempotentResume.
     */
    public CompletedContinuation(Object result, ValueSelector onCancellation, Object idempotentResume, Throwable cancelCause) {
        this.result = result;
        this.onCancellation = onCancellation;
        this.idempotentResume = idempotentResume;
        this.cancelCause = cancelCause;
    }
}
