/*
 * Checks what resetAll and clearAllData stop, broadcast and delete, and which system settings
 * screens the channel opens, including fallbacks when a screen does not resolve. Stopped services
 * and broadcasts are read from the ShadowApplication, and started activities from the activity's
 * shadow. Each check drains earlier records first, so only the call under test is measured.
 */
package com.galvatra.kids;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.galvatra.child.control.ForegroundWatcherService;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

/** resetAll / clearAllData, and the system settings screens the parent is sent to. */
@RunWith(RobolectricTestRunner.class)
public class ResetAndScreensChannelTest {
    /**
     * The app's own package: the target a RELEASE broadcast must name, and the package extra
     * expected on the notification settings screen.
     */
    private static final String ME = "com.galvatra.kids";

    /** Whether the call stopped the watcher and sent RELEASE; earlier records are dropped first. */
    private static List<Boolean> stopAndRelease(ChannelHarness h, String method) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearBroadcastIntents();
        // Drains stopped-service records left by earlier calls, so the read after the call sees
        // only its own stop.
        while (app.getNextStoppedService() != null) { }
        h.ok(method, null);
        // Only the first service stopped after the call is checked, and it must be
        // ForegroundWatcherService.
        Intent stopped = app.getNextStoppedService();
        boolean released = false;
        for (Intent i : app.getBroadcastIntents()) {
            // A RELEASE counts only when it is addressed to this app's package.
            released |= "com.galvatra.action.RELEASE".equals(i.getAction()) && ME.equals(i.getPackage());
        }
        return List.of(stopped != null && stopped.getComponent().getClassName().equals(ForegroundWatcherService.class.getName()),
                released);
    }

    @Test
    public void resetAllClearsSettingsAndClearAllDataAlsoLocalFiles() throws Exception {
        ChannelHarness h = new ChannelHarness();
        File pack = new File(h.activity.getFilesDir(), "wordpacks/mine.json");
        File staged = new File(h.activity.getCacheDir(), "wordpack-import.json");
        pack.getParentFile().mkdirs();
        Files.writeString(pack.toPath(), "{\"id\":\"mine\",\"units\":[{\"id\":\"u1\",\"words\":[{\"en\":\"cat\",\"zh\":\"猫\"}]}]}");
        // An imported pack under files/wordpacks and a staged copy in the cache stand for the
        // local files only clearAllData deletes.
        Files.writeString(staged.toPath(), "{}");
        h.ok("setApps", Map.of("apps", List.of(Map.of("pkg", "com.game"))));
        h.ok("setDailyLimit", Map.of("minutes", 30));

        // resetAll stops the watcher but sends no RELEASE.
        assertEquals(List.of(true, false), stopAndRelease(h, "resetAll"));
        Map<String, Object> state = h.ok("getState", null);
        // After resetAll, apps is empty and the daily limit reads -2, the value for no limit set;
        // the pack file is still there.
        assertEquals(List.of(List.of(), -2), List.of(state.get("apps"), state.get("dailyLimitMin")));
        assertTrue(pack.exists());

        h.ok("setApps", Map.of("apps", List.of(Map.of("pkg", "com.game"))));
        assertEquals(List.of(true, true), stopAndRelease(h, "clearAllData"));
        assertEquals(List.of(), h.<Map<String, Object>>ok("getState", null).get("apps"));
        assertFalse(pack.exists() || staged.exists());
        // With the imported pack deleted, only builtin packs remain listed.
        for (Map<String, Object> p : h.<List<Map<String, Object>>>ok("wordPacks", null)) assertEquals(true, p.get("builtin"));
    }

    /** The answer, then the action, data and app-package extra of the screen the call opened. */
    private static String opened(ChannelHarness h, String method) {
        Object answer = h.ok(method, null);
        // Takes the next started activity; if the call started none, this returns null and the
        // next line throws.
        Intent i = shadowOf(h.activity).getNextStartedActivity();
        return answer + " " + i.getAction() + " " + i.getData() + " " + i.getStringExtra(Settings.EXTRA_APP_PACKAGE);
    }

    @Test
    public void settingsScreensAreStarted() {
        ChannelHarness h = new ChannelHarness();
        assertEquals("true " + Settings.ACTION_ACCESSIBILITY_SETTINGS + " null null", opened(h, "openAccessibilitySettings"));
        assertEquals("true " + Settings.ACTION_USAGE_ACCESS_SETTINGS + " null null", opened(h, "openUsageAccessSettings"));
        // Notification settings names the app through the package extra, while battery settings
        // names it in a package: data URI.
        assertEquals("true " + Settings.ACTION_APP_NOTIFICATION_SETTINGS + " null " + ME, opened(h, "openNotificationSettings"));
        assertEquals("true " + Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS + " package:" + ME + " null",
                opened(h, "openBatterySettings"));

        // Not granted: the permission is requested and the answer is false; once granted, true.
        assertEquals(false, h.ok("requestNotification", null));
        ShadowActivity.PermissionsRequest request = shadowOf(h.activity).getLastRequestedPermission();
        // The notification permission is requested under request code 23064.
        assertEquals(23064, request.requestCode);
        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS"}, request.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        assertEquals(true, h.ok("requestNotification", null));

        // Where a screen is missing, the next one in line is opened; with none, the answer is false.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        shadowOf(h.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_SETTINGS), settingsApp);
        assertEquals("true " + Settings.ACTION_SETTINGS + " null null", opened(h, "openBatterySettings"));
        assertEquals(false, h.ok("openNotificationSettings", null));
        assertEquals(false, h.ok("openAccessibilitySettings", null));
        assertEquals(false, h.ok("openUsageAccessSettings", null));
    }
}
