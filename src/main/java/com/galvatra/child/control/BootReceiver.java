/*
 * Starts the foreground metering service after a boot, a locked boot or an update of this package.
 * It does so only when control is enabled and at least one controlled app is listed, and it logs
 * either outcome to the control store.
 */
package com.galvatra.child.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unnamed.ControlStore;

/** 开机自启 */
public final class BootReceiver extends BroadcastReceiver {
    /** 开机 / 锁屏开机 / 覆盖更新（包替换）广播：仅在受控状态下拉起前台服务；未开启或未登记受控应用时不启动 */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Any other action reaching this receiver is ignored.
        if (action.equals("android.intent.action.BOOT_COMPLETED") || action.equals("android.intent.action.LOCKED_BOOT_COMPLETED") || action.equals("android.intent.action.MY_PACKAGE_REPLACED")) {
            // 确保控制存储已初始化
            ControlStore.INSTANCE.init(context);
            // 非受控状态下不发起
            if (ControlStore.INSTANCE.isEnabled() && !ControlStore.INSTANCE.getApps().isEmpty()) {
                Log.i("TSON/Boot", "收到 " + action + "，尝试拉起计量服务");
                // 拉起失败时记录日志
                try {
                    context.startForegroundService(new Intent(context, ForegroundWatcherService.class));
                    ControlStore.INSTANCE.logEvent("BOOT", "开机/更新后自启（" + action + "）");
                } catch (Throwable th) {
                    ControlStore.INSTANCE.logEvent("BOOT_FAIL", "自启失败：" + th.getMessage());
                }
            }
        }
    }
}
