package unnamed;

import android.app.ActivityManager;

import java.util.List;

public final class ReflectionInvoker {
    /** API 30+: every recorded exit of pkg. */
    public static List invoke(ActivityManager am, String pkg) {
        return am.getHistoricalProcessExitReasons(pkg, 0, 0);
    }
}
