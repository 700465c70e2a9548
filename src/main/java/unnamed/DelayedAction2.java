package unnamed;

// 带延迟时间的延迟动作基类
public abstract class DelayedAction2 implements Runnable {
    /**
     * Delay value as given; nothing here checks it for being negative.
     */
    public long delay; // 延迟时间
    public Action action; // 要执行的动作

    /**
     * Both fields are stored as passed, so a null action is accepted.
     */
    public DelayedAction2(long delay, Action action) {
        this.delay = delay;
        this.action = action;
    }
}
