/*
 * Robolectric test showing that boot and package-replaced broadcasts start
 * ForegroundWatcherService only while control is enabled and apps have been chosen. Each broadcast
 * is sent and the main looper is drained so the receiver runs, then the next started service is
 * checked. A successful start also logs a BOOT event that names the triggering action.
 */
package com.galvatra.child.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ControlStore;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    @Test
    public void bootOrUpdateStartsTheWatcherOnlyWhenControlIsOnWithApps() {
        Application app = RuntimeEnvironment.getApplication();
        // No apps chosen yet: nothing starts.
        broadcast(app, Intent.ACTION_BOOT_COMPLETED);
        assertNull(shadowOf(app).getNextStartedService());

        // commit rather than apply, so the JSON app list is on disk before the receiver reads it.
        ControlStore.prefs().edit().putString("apps", "[{\"pkg\":\"com.game\",\"label\":\"Game\"}]").commit();
        broadcast(app, Intent.ACTION_MY_PACKAGE_REPLACED);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundWatcherService.class.getName(), started.getComponent().getClassName());
        String event = (String) ControlStore.getEvents().get(0);
        assertTrue(event, event.contains("BOOT 开机/更新后自启（android.intent.action.MY_PACKAGE_REPLACED）"));

        // Control switched off: nothing starts.
        ControlStore.prefs().edit().putBoolean("enabled", false).commit();
        broadcast(app, Intent.ACTION_BOOT_COMPLETED);
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static void broadcast(Application app, String action) {
        app.sendBroadcast(new Intent(action));
        // Idling the main looper delivers the queued broadcast before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
