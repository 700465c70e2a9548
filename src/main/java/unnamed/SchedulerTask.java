package unnamed;

// 调度器任务基类：带提交时间与任务上下文
public abstract class SchedulerTask implements Runnable {
    /**
     * Submission time as given; nothing here checks it for being negative.
     */
    public long submissionTime; // 提交时间
    public TaskContext taskContext; // 任务上下文

    /**
     * Both fields are stored as passed, so a null task context is accepted.
     */
    public SchedulerTask(long submissionTime, TaskContext taskContext) {
        this.submissionTime = submissionTime;
        this.taskContext = taskContext;
    }
}
