/*
 * Settles a single decision across threads. decide calls prepare, then tries to install the result
 * with a compare-and-set on _consensus. The first successful set fixes the decision, and racing or
 * later callers get the stored value instead of their own. onDecided runs on every call with the
 * decision that was returned.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class Consensus {
    public static final AtomicReferenceFieldUpdater CONSENSUS_UPDATER = AtomicReferenceFieldUpdater.newUpdater(Consensus.class, Object.class, "_consensus");
    /**
     * Holds NO_DECISION until the first successful compare-and-set, and is never reset afterwards.
     */
    private volatile Object _consensus = AppIntegrityGuard.NO_DECISION;

    public final Object decide(Object affected) {
        Object decision = this._consensus;
        if (decision == AppIntegrityGuard.NO_DECISION) {
            Marker prepared = prepare(affected);
            decision = this._consensus;
            if (decision == AppIntegrityGuard.NO_DECISION) {
                // The retry loop ends as soon as another thread has set the field; this thread's
                // prepared value is then discarded in favour of the stored one.
                do {
                    AtomicReferenceFieldUpdater updater = CONSENSUS_UPDATER;
                    if (updater.compareAndSet(this, AppIntegrityGuard.NO_DECISION, prepared)) {
                        onDecided(affected, prepared);
                        return prepared;
                    }
                } while (CONSENSUS_UPDATER.get(this) == AppIntegrityGuard.NO_DECISION);
                decision = this._consensus;
            }
        }
        onDecided(affected, decision);
        return decision;
    }

    public abstract void onDecided(Object affected, Object decision);

    public abstract Marker prepare(Object affected);

    @Override
    public final String toString() {
        return getClass().getSimpleName() + "@" + AppIntegrityGuard.identityHex(this);
    }
}
