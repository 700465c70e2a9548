/*
 * Fixed ring buffer of 128 task slots that is emptied from two directions: pollBuffer takes tasks
 * in order at the consumer index, while tryExtractFromTheMiddle removes a task from any chosen
 * slot. Indices only grow and are masked to a slot. Every removal nulls the slot atomically, so
 * each task is taken once, and both paths keep the mode-1 counter in step.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class LocalTaskQueue {
    private volatile Object lastScheduledTask;
    private volatile int producerIndex;
    /**
     * The size must stay 128 to match the mask 127 applied to every index.
     */
    public final AtomicReferenceArray buffer = new AtomicReferenceArray(128);
    public static final AtomicReferenceFieldUpdater lastScheduledTaskUpdater = AtomicReferenceFieldUpdater.newUpdater(LocalTaskQueue.class, Object.class, "lastScheduledTask");
    public static final AtomicIntegerFieldUpdater producerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(LocalTaskQueue.class, "producerIndex");
    public static final AtomicIntegerFieldUpdater consumerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(LocalTaskQueue.class, "consumerIndex");
    private volatile int consumerIndex = 0;
    public static final AtomicIntegerFieldUpdater blockingTasksInBufferUpdater = AtomicIntegerFieldUpdater.newUpdater(LocalTaskQueue.class, "blockingTasksInBuffer");
    private volatile int blockingTasksInBuffer = 0;

    public final SchedulerTask pollBuffer() {
        while (true) {
            int index = consumerIndexUpdater.get(this);
            // Using subtraction keeps the empty check correct after the int indices wrap; index
            // 130, for example, maps to slot 2.
            if (index - producerIndexUpdater.get(this) == 0) {
                return null;
            }
            int slot = index & 127;
            // The CAS claims the index. The slot may already be null if tryExtractFromTheMiddle
            // took it, so loop again.
            if (consumerIndexUpdater.compareAndSet(this, index, index + 1)) {
                SchedulerTask task = (SchedulerTask) this.buffer.getAndSet(slot, null);
                if (task == null) {
                    continue;
                } else {
                    if (task.taskContext.mode == 1) {
                        blockingTasksInBufferUpdater.decrementAndGet(this);
                    }
                    return task;
                }
            }
        }
    }

    /**
     * Takes the task in slot index only if its mode-1 flag equals onlyBlocking.
     */
    public final SchedulerTask tryExtractFromTheMiddle(int index, boolean onlyBlocking) {
        int slot = index & 127;
        AtomicReferenceArray buffer = this.buffer;
        SchedulerTask task = (SchedulerTask) buffer.get(slot);
        // Refused when the slot is empty or holds a task of the other kind, such as a mode-1 task
        // when onlyBlocking is false.
        if (task == null || (task.taskContext.mode == 1) != onlyBlocking) {
            return null;
        }
        do {
            if (buffer.compareAndSet(slot, task, null)) {
                if (onlyBlocking) {
                    blockingTasksInBufferUpdater.decrementAndGet(this);
                }
                return task;
            }
        } while (buffer.get(slot) == task);
        return null;
    }
}
