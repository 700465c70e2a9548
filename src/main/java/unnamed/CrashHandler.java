/*
 * Uncaught-exception handler installed in front of a previously set handler, which it keeps so the
 * crash is still passed on after recording.
 */
package unnamed;

import java.io.File;

/** 未捕获异常写入崩溃目录，再交给原处理器 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler previous;
    public final File crashDir;

    public CrashHandler(Thread.UncaughtExceptionHandler previous, File crashDir) {
        this.previous = previous;
        this.crashDir = crashDir;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Any failure while formatting or writing the report is swallowed, so the previous handler
        // is still reached.
        try {
            DiagnosticsHelper.writeCrashReport(crashDir, "java", DiagnosticsHelper.formatCrashDetails(t.getName(), e));
        } catch (Throwable ignored) {
        }
        // With a null previous handler the crash is only recorded, and nothing further handles it
        // here.
        if (previous != null) previous.uncaughtException(t, e);
    }
}
