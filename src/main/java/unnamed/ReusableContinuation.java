/*
 * Resumable that exposes a shared static field updater for atomic reusable-state access.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class ReusableContinuation implements Resumable {
    public static AtomicReferenceFieldUpdater REUSABLE_STATE;
}
