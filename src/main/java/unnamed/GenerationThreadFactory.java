package unnamed;

import java.util.concurrent.ThreadFactory;

/** The AI executor's single worker: a daemon thread, so it never keeps the process alive. */
public final class GenerationThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable task) {
        Thread thread = new Thread(task, "tson-ai");
        thread.setDaemon(true);
        return thread;
    }
}
