package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class LocalTaskQueue {
    private volatile Object lastScheduledTask;
    private volatile int producerIndex;
    /**
     * Ring of 128 slots, indexed by masking with 127. For example, index 130 maps to slot 2. The
     * size must stay a power of two.
     */
    public final AtomicReferenceArray buffer = new AtomicReferenceArray(128);
    public static final AtomicReferenceFieldUpdater lastScheduledTaskUpdater = AtomicReferenceFieldUpdater.newUpdater(LocalTaskQueue.class, Object.class, "lastScheduledTask");
    public static final AtomicIntegerFieldUpdater producerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(LocalTaskQueue.class, "producerIndex");
    public static final AtomicIntegerFieldUpdater consumerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(LocalTaskQueue.class, "consumerIndex");
    private volatile int consumerIndex = 0;
    /**
     * Counts buffered tasks whose mode is 1. It is decremented whenever such a task is taken.
     */
    public static final AtomicIntegerFieldUpdater blockingTasksInBufferUpdater = AtomicIntegerFieldUpdater.newUpdater(LocalTaskQueue.class, "blockingTasksInBuffer");
    private volatile int blockingTasksInBuffer = 0;

    public final DelayedAction2 policyMap() {
        while (true) {
            AtomicIntegerFieldUpdater atomicIntegerFieldUpdater = consumerIndexUpdater;
            int i = atomicIntegerFieldUpdater.get(this);
            // Empty when the consumer has caught up. Subtracting instead of comparing stays
            // correct after int wraparound.
            if (i - producerIndexUpdater.get(this) == 0) {
                return null;
            }
            int i2 = i & 127;
            // The CAS claims the index. The slot may already be null if findMatchingSubmissionId
            // took it, so loop again.
            if (atomicIntegerFieldUpdater.compareAndSet(this, i, i + 1)) {
                DelayedAction2 delayedAction2 = (DelayedAction2) this.buffer.getAndSet(i2, null);
                if (delayedAction2 == null) {
                    continue;
                } else {
                    if (delayedAction2.action.mode == 1) {
                        blockingTasksInBufferUpdater.decrementAndGet(this);
                    }
                    return delayedAction2;
                }
            }
        }
    }

    /**
     * Takes the task in slot i only if its mode-1 flag equals z.
     */
    public final DelayedAction2 findMatchingSubmissionId(int i, boolean z) {
        int i2 = i & 127;
        AtomicReferenceArray atomicReferenceArray = this.buffer;
        DelayedAction2 delayedAction2 = (DelayedAction2) atomicReferenceArray.get(i2);
        if (delayedAction2 == null || (delayedAction2.action.mode == 1) != z) {
            return null;
        }
        // Retry while the slot still holds the same task. If another thread took it, return null.
        do {
            if (atomicReferenceArray.compareAndSet(i2, delayedAction2, null)) {
                if (z) {
                    blockingTasksInBufferUpdater.decrementAndGet(this);
                }
                return delayedAction2;
            }
        } while (atomicReferenceArray.get(i2) == delayedAction2);
        return null;
    }
}
