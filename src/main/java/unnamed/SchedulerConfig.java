/*
 * Static, mutable scheduler settings: pool sizes, idle keep-alive in nanoseconds, a name and a
 * default task context.
 */
package unnamed;

public final class SchedulerConfig {
    public static int corePoolSize;
    public static int maxPoolSize;
    public static long idleWorkerKeepAliveNs;
    public static String schedulerName;
    public static TaskContext defaultTaskContext;
}
