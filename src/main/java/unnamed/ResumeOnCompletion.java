/*
 * Resumption that, once resumed, passes a copy of itself back along the chain of earlier nodes
 * found through Scheduler.prev. It schedules the wrapped handler and value on the queue only after
 * no earlier node takes the copy. Any result given to resumeWith is cast to Throwable and handled
 * as an exception.
 */
package unnamed;

public final class ResumeOnCompletion extends Resumption {
    public final Scheduler queue;
    public final Completion handler;
    public final Node node;
    public final Object value;

    public ResumeOnCompletion(Scheduler queue, Completion handler, Node node, Object value) {
        this.queue = queue;
        this.handler = handler;
        this.node = node;
        this.value = value;
    }

    @Override
    public final Object resumeWith(Object result) {
        resumeWithException((Throwable) result);
        return Unit.INSTANCE;
    }

    @Override
    public final void resumeWithException(Throwable exception) {
        Node prev = Scheduler.prev(node);
        Scheduler scheduler = queue;
        Completion handler = this.handler;
        Object value = this.value;
        if (prev != null) {
            do {
                ResumeOnCompletion candidate = new ResumeOnCompletion(scheduler, handler, prev, value);
                // Any handle other than NonDisposableHandle.INSTANCE ends the walk without
                // scheduling; otherwise the next earlier node is tried.
                if (IoUtils.attach(prev.child, candidate, 1) != NonDisposableHandle.INSTANCE) {
                    return;
                }
                prev = Scheduler.prev(prev);
            } while (prev != null);
        }
        scheduler.schedule(scheduler.wrapCompletion(handler, value));
    }
}
