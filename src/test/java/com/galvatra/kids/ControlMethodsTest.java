/*
 * Tests the control-related channel methods through ChannelHarness: turning control on and off and
 * how that starts or stops the watcher service, rebuilding the controlled-app list from loose
 * input, listing launcher apps with icons, and the answer to an unknown method. Before each test,
 * freshStore rebinds the store's static preferences to the current Robolectric application and
 * zeroes pendingUsedMs, so no state carries over between tests. Service starts, service stops and
 * broadcasts are read back in order from the ShadowApplication queues.
 */
package com.galvatra.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.galvatra.child.control.ForegroundWatcherService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import unnamed.ControlStore;

/** Jobs 2 and 3: control on/off and the watcher service, the controlled apps; unknown methods. */
@RunWith(RobolectricTestRunner.class)
public class ControlMethodsTest {
    /** The store keeps its preferences in a static field: bind it to this test's application. */
    static void freshStore() {
        // Clearing prefs before init makes init bind to this test's application rather than keep
        // an earlier one.
        ControlStore.prefs = null;
        ControlStore.INSTANCE.init(RuntimeEnvironment.getApplication());
        ControlStore.pendingUsedMs = 0L;
    }

    /**
     * Reads the arguments as key, value pairs, for example args("pkg", "com.a") gives {pkg=com.a};
     * an odd count throws ArrayIndexOutOfBoundsException, and a key that is not a String throws
     * ClassCastException.
     */
    static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static boolean releaseSent(Application app) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Only RELEASE broadcasts limited to this app's own package count.
            if ("com.galvatra.action.RELEASE".equals(i.getAction()) && app.getPackageName().equals(i.getPackage())) return true;
        }
        return false;
    }

    private static void assertWatcher(Intent intent) {
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), ForegroundWatcherService.class), intent.getComponent());
    }

    @Before
    public void setUp() {
        freshStore();
    }

    @Test
    public void enabledSwitchStartsAndStopsTheWatcher() {
        ChannelHarness h = new ChannelHarness();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // No app is controlled yet: the activity's start stopped the watcher, and startWatcher starts nothing.
        assertWatcher(app.getNextStoppedService());
        assertEquals(true, h.ok("startWatcher", null));
        // startWatcher still answers true even though nothing was started.
        assertNull(app.getNextStartedService());

        h.ok("setApps", args("apps", Arrays.asList(args("pkg", "com.game", "label", "Game", "intervalMin", 5))));
        // Adding one controlled app while control is on starts the watcher.
        assertWatcher(app.getNextStartedService());
        Map<String, Object> s = h.ok("setEnabled", args("enabled", false));
        assertEquals(false, s.get("enabled"));
        assertWatcher(app.getNextStoppedService());
        assertNull(app.getNextStartedService());
        // A null argument map has no "enabled" flag, and the result shows that this turns control
        // on.
        s = h.ok("setEnabled", null); // a missing flag turns control on
        assertEquals(true, s.get("enabled"));
        assertWatcher(app.getNextStartedService());
        // With control on and one app set, startWatcher now starts the service again.
        assertEquals(true, h.ok("startWatcher", null));
        assertWatcher(app.getNextStartedService());

        assertFalse(releaseSent(RuntimeEnvironment.getApplication()));
        // disableAll both sends the RELEASE broadcast and stops the watcher.
        s = h.ok("disableAll", null);
        assertEquals(false, s.get("enabled"));
        assertTrue(releaseSent(RuntimeEnvironment.getApplication()));
        assertWatcher(app.getNextStoppedService());
    }

    @Test
    public void setAppsRebuildsTheList() {
        ChannelHarness h = new ChannelHarness();
        // The input holds one valid entry, a non-numeric interval, an entry with no package and a
        // non-string package.
        Map<String, Object> s = h.ok("setApps", args("apps", Arrays.asList(
                args("pkg", "com.a", "label", "A", "intervalMin", 7),
                args("pkg", "com.b", "intervalMin", "x"),
                args("label", "no package"),
                args("pkg", 42))));
        // Only entries with a string package remain: a missing label falls back to the package
        // name and the bad interval falls back to 15.
        assertEquals(Arrays.asList(
                args("pkg", "com.a", "label", "A", "intervalMin", 7),
                args("pkg", "com.b", "label", "com.b", "intervalMin", 15)), s.get("apps"));
        // Null arguments replace the list with an empty one instead of keeping the old entries.
        s = h.ok("setApps", null);
        assertEquals(0, ((List<?>) s.get("apps")).size());
    }

    /**
     * Each activity name becomes a launcher entry for the package; with no names, as for
     * com.hidden, the package is installed but has nothing in the launcher.
     */
    private static void install(ShadowPackageManager spm, String pkg, String label, boolean system, String... activities) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        ai.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        spm.installPackage(pi);
        for (String name : activities) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            ri.activityInfo.name = name;
            ri.activityInfo.applicationInfo = ai;
            spm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // no native graphics runtime on Linux Arm
    public void installedAppsListsLauncherAppsOncePerPackage() {
        ChannelHarness h = new ChannelHarness();
        ShadowPackageManager spm = shadowOf(h.activity.getPackageManager());
        // Two launcher activities in one package test that the package is listed once.
        install(spm, "com.zeta", "zeta", false, "com.zeta.Main", "com.zeta.Second");
        install(spm, "com.alpha", "Alpha", true, "com.alpha.Main");
        install(spm, "com.beta", "Beta", false, "com.beta.Main");
        install(spm, "com.hidden", "Hidden", false);

        List<Map<String, Object>> apps = h.ok("getInstalledApps", null);
        StringBuilder order = new StringBuilder();
        for (Map<String, Object> a : apps) order.append(a.get("pkg")).append(' ');
        // One entry per package, own package and non-launcher packages left out; user apps first, then by label.
        assertEquals("com.beta com.zeta com.alpha ", order.toString());
        Map<String, Object> beta = apps.get(0);
        assertEquals("Beta", beta.get("label"));
        assertEquals(false, beta.get("system"));
        assertEquals(true, apps.get(2).get("system"));
        byte[] png = Base64.decode((String) beta.get("icon"), Base64.DEFAULT);
        // Bytes 1 to 3 of a PNG signature spell "PNG", so the icon is PNG-encoded Base64.
        assertEquals("PNG", new String(png, 1, 3));
        Bitmap icon = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The decoded icon is 96 by 96 pixels.
        assertEquals(96, icon.getWidth());
        assertEquals(96, icon.getHeight());
    }

    @Test
    public void unknownMethodAnswersNotImplemented() {
        assertEquals("notImplemented", new ChannelHarness().call("noSuchMethod", null).kind);
    }
}
