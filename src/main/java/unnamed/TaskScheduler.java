/*
 * Takes pool sizes, a keep-alive time and a name, and accepts Runnable dispatches with a
 * TaskContext.
 */
package unnamed;

public class TaskScheduler {
    public TaskScheduler(int corePoolSize, int maxPoolSize, long idleWorkerKeepAliveNs, String schedulerName) {
    }

    public void dispatch(Runnable block, TaskContext taskContext) {
    }
}
