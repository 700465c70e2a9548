/*
 * Reports bypass signals as tamper events. After a boot or a package update it checks for extra
 * user profiles, safe mode and a lost usage-access grant. It also accepts a custom tamper action,
 * but only for a known stop reason or UNKNOWN.
 */
package com.galvatra.child.control;

import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.UserManager;
import android.provider.Settings;
import android.util.Log;

import unnamed.AppIntegrityGuard;
import unnamed.AppOpsCompat;
import unnamed.ControlStore;
import unnamed.StopReasons;
import unnamed.Pair;

/** 绕过检测：开机或更新后检查多用户、安全模式、使用情况访问权限；发现异常即告警并记录 */
public final class TamperWatcher extends BroadcastReceiver {
    /**
     * Logs the kind and detail, initialises the store, then hands the event to the integrity
     * guard.
     */
    public static void reportTamper(Context context, String kind, String detail) {
        Log.i("TSON/Tamper", String.valueOf(new Pair("TAMPER:".concat(kind), "【绕过告警】" + kind + "：" + detail)));
        ControlStore.INSTANCE.init(context);
        AppIntegrityGuard.logTamperEvent(context, kind, detail);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // The hash is only a quick pre-filter. Each branch still confirms the exact action string
        // with equals, so a colliding action is ignored.
        int hashCode = action.hashCode();
        if (hashCode != 893924058) {
            boolean bootOrUpdate = hashCode != 798292259
                    ? hashCode == 1737074039 && action.equals("android.intent.action.MY_PACKAGE_REPLACED")
                    : action.equals("android.intent.action.BOOT_COMPLETED");
            if (!bootOrUpdate) {
                return;
            }
            Object userService = context.getSystemService("user");
            UserManager userManager = userService instanceof UserManager ? (UserManager) userService : null;
            // More than one profile for the current user, such as a work profile, is reported.
            if (userManager != null && userManager.getUserProfiles().size() > 1) {
                reportTamper(context, "MULTI_USER", "检测到多个用户配置（工作资料/子用户）");
            }
            // A missing setting reads as 0, which means no report.
            if (Settings.Global.getInt(context.getContentResolver(), "safe_mode", 0) != 0) {
                reportTamper(context, "SAFE_MODE", "安全模式");
            }
            Object appOpsService = context.getSystemService("appops");
            AppOpsManager appOps = appOpsService instanceof AppOpsManager ? (AppOpsManager) appOpsService : null;
            boolean usageGranted;
            if (appOps != null) {
                int myUid = android.os.Process.myUid();
                String packageName = context.getPackageName();
                // On API 29 and later the check goes through the compat helper; older versions use
                // checkOpNoThrow with the op string.
                int mode = Build.VERSION.SDK_INT >= 29 ? AppOpsCompat.checkUsageStatsOp(appOps, myUid, packageName)
                        : appOps.checkOpNoThrow("android:get_usage_stats", myUid, packageName);
                // Only mode 0, AppOpsManager.MODE_ALLOWED, counts as granted. A missing
                // AppOpsManager is also reported as revoked.
                usageGranted = mode == 0;
            } else {
                usageGranted = false;
            }
            if (!usageGranted) {
                reportTamper(context, "PERMISSION_REVOKED", "使用情况访问权限已撤销（DG-1）");
            }
            return;
        }
        if (action.equals("com.galvatra.action.TAMPER")) {
            String kindExtra = intent.getStringExtra("kind");
            // Missing extras default to UNKNOWN and an empty detail.
            String kind = (kindExtra == null ? "UNKNOWN" : kindExtra);
            String detailExtra = intent.getStringExtra("detail");
            String detail = (detailExtra == null ? "" : detailExtra);
            // A kind outside STOP_REASONS is dropped with a warning, except UNKNOWN, which is
            // still reported.
            if (!StopReasons.STOP_REASONS.contains(kind)) {
                if (!kind.equals("UNKNOWN")) {
                    Log.w("TSON/Tamper", "unknown tamper kind: " + kind);
                    return;
                }
            }
            reportTamper(context, kind, detail);
        }
    }
}
