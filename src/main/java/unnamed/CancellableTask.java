package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Task built from a Resumable delegate and a resume mode, with static atomic field updaters STATE
 * and DECISION.
 */
public class CancellableTask {
    public static AtomicReferenceFieldUpdater STATE;
    public static AtomicIntegerFieldUpdater DECISION;

    public CancellableTask(Resumable delegate, int resumeMode) {
    }

    public void detach() {
    }
}
