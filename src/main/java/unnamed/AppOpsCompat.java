/*
 * Wraps AppOpsManager.unsafeCheckOpNoThrow for the usage-stats op and returns its mode.
 */
package unnamed;

import android.app.AppOpsManager;

public final class AppOpsCompat {
    /** API 29+ */
    public static int checkUsageStatsOp(AppOpsManager m, int uid, String pkg) {
        return m.unsafeCheckOpNoThrow("android:get_usage_stats", uid, pkg);
    }
}
