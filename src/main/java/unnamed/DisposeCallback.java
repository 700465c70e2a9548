package unnamed;

import android.content.Context;

/**
 * Runnable whose kind picks the work: 3 invokes arg as a ClickCallback, and 4 collects exit
 * reasons using arg as a Context.
 */
public final class DisposeCallback implements Runnable {
    public final int kind;
    public final Object arg;

    public DisposeCallback(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void run() {
        // Other kinds do nothing; arg must match its kind's type or the cast throws
        // ClassCastException.
        switch (kind) {
            case 3:
                ((ClickCallback) arg).invoke();
                break;
            case 4:
                try {
                    // Errors while collecting are swallowed, so kind 4 never throws out of run.
                    DiagnosticsHelper.collectExitReasons((Context) arg);
                } catch (Throwable ignored) {
                }
                break;
        }
    }
}
