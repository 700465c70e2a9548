/*
 * Provides the shared default dispatcher. Its single instance is built in the static initializer
 * around a TaskScheduler sized from SchedulerConfig. Every dispatched runnable is handed to that
 * pool with the default task context, and close always throws.
 */
package unnamed;

public final class DefaultDispatcher extends ExecutorDispatcher {
    public static final DefaultDispatcher INSTANCE;
    public TaskScheduler pool;

    static {
        int corePoolSize = SchedulerConfig.corePoolSize;
        int maxPoolSize = SchedulerConfig.maxPoolSize;
        long idleWorkerKeepAliveNs = SchedulerConfig.idleWorkerKeepAliveNs;
        String schedulerName = SchedulerConfig.schedulerName;
        DefaultDispatcher defaultDispatcher = new DefaultDispatcher();
        defaultDispatcher.pool = new TaskScheduler(corePoolSize, maxPoolSize, idleWorkerKeepAliveNs, schedulerName);
        INSTANCE = defaultDispatcher;
    }

    @Override // unnamed.ExecutorDispatcher
    public final void dispatch(ExecutionContext executionContext, Runnable runnable) {
        // The execution context argument is ignored; every task goes to the same pool.
        this.pool.dispatch(runnable, SchedulerConfig.defaultTaskContext);
    }

    @Override
    public final void close() {
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public final String toString() {
        return "Dispatchers.Default";
    }
}
