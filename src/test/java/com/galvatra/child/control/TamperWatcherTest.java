/*
 * Checks how tamper reports reach the store: boot-completed and custom tamper broadcasts are sent
 * to the test application, the main looper is run so the receivers finish, and then the tamper
 * log, the "tamper_seen" counter, the event list and notification 1003 are read. The single test
 * builds on its own earlier steps, so the counts add up from 0 to 3 to 4, and newer entries sit at
 * the front of the log.
 */
package com.galvatra.child.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.UserInfo;
import android.os.Looper;
import android.os.Process;
import android.os.UserManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ControlStore;
import unnamed.TamperEvent;

@RunWith(RobolectricTestRunner.class)
public class TamperWatcherTest {
    @Test
    public void bootChecksAndTamperBroadcastsAreRecordedAndAlerted() {
        // One application and one notification manager serve every step, so notification 1003 is
        // read again after each step to see which event replaced it.
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A clean boot reports nothing.
        send(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // This is the baseline: a boot with no extra profile, no safe mode and usage access intact
        // records nothing, so the later counts come only from the conditions set below.
        assertEquals(0, ControlStore.getTamperLog().size());

        // A second user profile, safe mode and usage access revoked.
        shadowOf((UserManager) app.getSystemService(Context.USER_SERVICE))
                .addProfile(0, 10, "work", UserInfo.FLAG_MANAGED_PROFILE);
        // Writing 1 to the global "safe_mode" setting is what yields the SAFE_MODE entry on the
        // next boot.
        Settings.Global.putInt(app.getContentResolver(), "safe_mode", 1);
        // MODE_IGNORED for usage stats on this app's own uid and package is read as revoked
        // access, which yields PERMISSION_REVOKED.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        send(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The log puts the newest entry first, so this order means MULTI_USER was recorded first
        // and PERMISSION_REVOKED last.
        assertEquals(List.of("PERMISSION_REVOKED", "SAFE_MODE", "MULTI_USER"), kinds());
        // The counter rises once for each recorded event: three conditions on this boot give 3.
        assertEquals(3, ControlStore.prefs().getInt("tamper_seen", 0));
        // Notification 1003 is reused for each event, so it carries the title for the newest
        // event, the revoked permission.
        assertEquals("管控权限被关闭", shadowOf(nm).getNotification(1003).extras.getString("android.title"));

        // An external report of a known kind is recorded with its detail; an unknown kind is dropped.
        send(app, new Intent("com.galvatra.action.TAMPER").putExtra("kind", "FORCE_STOP").putExtra("detail", "从设置里强行停止"));
        // The unknown kind must leave both the log size and the counter at 4.
        send(app, new Intent("com.galvatra.action.TAMPER").putExtra("kind", "NOT_A_KIND").putExtra("detail", "x"));
        List<TamperEvent> log = ControlStore.getTamperLog();
        assertEquals(4, log.size());
        // Index 0 is the newest entry, the external FORCE_STOP report.
        assertEquals("FORCE_STOP", log.get(0).kind);
        assertEquals("从设置里强行停止", log.get(0).detail);
        assertEquals(4, ControlStore.prefs().getInt("tamper_seen", 0));
        String event = (String) ControlStore.getEvents().get(0);
        // Everything up to the first space is cut off, so only "TAMPER", the kind, a full-width
        // colon and the detail are compared.
        assertEquals("TAMPER FORCE_STOP：从设置里强行停止", event.substring(event.indexOf(' ') + 1));
        assertEquals("管控进程被强行停止", shadowOf(nm).getNotification(1003).extras.getString("android.title"));
    }

    /**
     * Lists the kinds in log order, newest first.
     */
    private static List<String> kinds() {
        List<String> out = new ArrayList<>();
        for (TamperEvent e : ControlStore.getTamperLog()) {
            out.add(e.kind);
        }
        return out;
    }

    /**
     * sendBroadcast only queues delivery, and idling the main looper runs the receivers before the
     * caller asserts on their effects.
     */
    private static void send(Application app, Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
