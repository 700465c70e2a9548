/*
 * Robolectric tests of ForegroundWatcherService, which checks the foreground app once per
 * simulated second. setUp resets the static ControlStore, the guard clock and the accessibility
 * instance, registers one game with a 1-minute quiz interval and daily limits of 0, and reports
 * the game as resumed through UsageStatsManager. Each test advances the main looper with ticks and
 * reads the results from prefs, from the accessibility service's overlay and mode, and from
 * notifications 1001 to 1003. The tests cover the streak-stretched quiz interval, allowed hours,
 * daily limits and temporary passes, and tamper detection with an AI pool refill.
 */
package com.galvatra.child.control;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppIntegrityGuard;
import unnamed.ControlStore;
import unnamed.OverlayMode;
import unnamed.TamperEvent;

@RunWith(RobolectricTestRunner.class)
public class ForegroundWatcherServiceTest {
    private static final String GAME = "com.game";
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The store, tamper clock and service instance are static: start each test from scratch.
        ControlStore.prefs = null;
        ControlStore.lockUntil = 0L;
        ControlStore.pendingPkg = "";
        ControlStore.pendingUsedMs = 0L;
        ControlStore.lastFlushAt = 0L;
        ControlStore.INSTANCE.init(app);
        // Zeroing the last check time makes the integrity guard check on the watcher's first tick.
        AppIntegrityGuard.lastCheckTime = 0L;
        // Cleared so that a test which skips connectAccessibility has no accessibility service;
        // the tamper test depends on this for its DEGRADE alert.
        RestrictionAccessibilityService.instance = null;
        // Weekday and weekend settings are set alike, so the day the test runs does not matter.
        ControlStore.prefs().edit()
                .putString("apps", "[{\"pkg\":\"" + GAME + "\",\"label\":\"Game\",\"intervalMin\":1}]")
                .putInt("daily_limit_min", 0).putInt("weekend_limit_min", 0).commit();
        // The child is in the game.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(GAME, System.currentTimeMillis() - 1000L, UsageEvents.Event.ACTIVITY_RESUMED);
    }

    @Test
    public void countsTheForegroundAppAndAsksAQuizAtTheStreakInterval() {
        // 3 right in a row with a 200 % bonus: the 1-minute interval becomes 2 minutes.
        ControlStore.prefs().edit().putInt("correct_streak", 3).putInt("streak_bonus_pct", 200).commit();
        RestrictionAccessibilityService ras = connectAccessibility();
        long t0 = System.currentTimeMillis();
        // create() runs onCreate, which goes to the foreground with notification 1001 naming one
        // watched app and marks the store ready.
        ServiceController<ForegroundWatcherService> watcher = Robolectric.buildService(ForegroundWatcherService.class).create();
        ForegroundWatcherService svc = watcher.get();
        assertEquals(1001, shadowOf(svc).getLastForegroundNotificationId());
        assertEquals("正在看管 1 个应用", shadowOf(svc).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        assertTrue(ControlStore.ready);

        // Draining the looper runs the first tick, which writes heartbeat_at and counts the first
        // second.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ControlStore.prefs().getLong("heartbeat_at", 0) >= t0);
        assertEquals(1000L, elapsed());
        // 118 more ticks reach 119 s, one short of the stretched interval of 60 s × 200 % = 120 s.
        ticks(118);
        assertEquals(119_000L, elapsed());
        assertNull("no quiz before the bonus interval", ras.overlay);
        long t1 = System.currentTimeMillis();
        // The 120th second reaches the interval: the quiz overlay appears, the game becomes
        // pending, and fire_round and fire_last_at record the first quiz.
        ticks(1);
        assertNotNull(ras.overlay);
        assertEquals(OverlayMode.QUIZ, ras.mode);
        assertEquals(GAME, ControlStore.prefs().getString("pending_pkg", ""));
        assertEquals(1, ControlStore.prefs().getInt("fire_round", 0));
        assertTrue(ControlStore.prefs().getLong("fire_last_at", 0) >= t1);

        // Counting pauses while the quiz is up; the daily total is flushed when the service stops.
        ticks(10);
        assertEquals(120_000L, elapsed());
        // Besides flushing the total, stopping the service clears ControlStore.ready and posts
        // notification 1002 with the stopped-guarding title.
        watcher.destroy();
        assertEquals(120_000L, ControlStore.prefs().getLong("daily_used_ms", 0));
        assertFalse(ControlStore.ready);
        assertEquals("答时已停止守护", title(1002));
    }

    @Test
    public void offHoursAndDailyLimitBlockTheAppAndAPassSuspendsIt() {
        RestrictionAccessibilityService ras = connectAccessibility();
        // Allowed hours that exclude now: OFF_HOURS; when they include now, the overlay is released.
        Calendar now = Calendar.getInstance();
        // Minutes since midnight, e.g. 14:05 → 14 × 60 + 5 = 845.
        int nowMin = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // A 30-minute window that excludes now: 00:00–00:30 once 01:00 has passed, otherwise
        // 02:00–02:30; e.g. 845 → from 0, to 30.
        int from = nowMin >= 60 ? 0 : 120;
        window(from, from + 30);
        ServiceController<ForegroundWatcherService> watcher = Robolectric.buildService(ForegroundWatcherService.class).create();
        // The first tick finds the game outside its hours, so it shows the OFF_HOURS overlay and
        // counts nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OverlayMode.OFF_HOURS, ras.mode);
        assertNotNull(ras.overlay);
        assertEquals(0L, elapsed());
        // A window from an hour before now to an hour after, clamped to 0..1440, e.g. 845 →
        // 785..905, so now falls inside it.
        window(Math.max(0, nowMin - 60), Math.min(1440, nowMin + 60));
        ticks(1);
        assertNull("released when the window opens", ras.overlay);
        assertTrue(lastEvent(), lastEvent().contains("WINDOW"));

        // 59 s used today with a 1-minute limit: one more second locks to midnight.
        ControlStore.prefs().edit().putInt("daily_limit_min", 1).putInt("weekend_limit_min", 1)
                .putString("daily_date_key", ControlStore.todayKey()).putLong("daily_used_ms", 59_000L).commit();
        // The day's usage is stored as 59 000 ms; the first tick leaves the app open, and the lock
        // appears on the second.
        ticks(1);
        assertNull(ras.overlay);
        ticks(1);
        assertEquals(OverlayMode.LOCKED, ras.mode);
        Calendar midnight = Calendar.getInstance();
        midnight.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
        // The expected lock_until is the next local midnight. DAY_OF_MONTH + 1 rolls into the next
        // month or year through lenient Calendar. set() leaves the millisecond field unchanged, so
        // /1000*1000 drops it.
        assertEquals(midnight.getTimeInMillis() / 1000 * 1000, ControlStore.prefs().getLong("lock_until", 0));
        assertTrue(ControlStore.isDailyExhausted());
        assertTrue(lastEvent(), lastEvent().contains("LIMIT 今日已用 1 分钟，达到上限 1 分钟，锁到明天"));

        // Limit -2 bans the day without a lock time (a fresh watcher: LOCKED is re-sent at most every 5 s).
        watcher.destroy();
        ras.removeOverlay();
        ControlStore.lockUntil = 0L;
        ControlStore.prefs().edit().remove("lock_until").putInt("daily_limit_min", -2).putInt("weekend_limit_min", -2).commit();
        watcher = Robolectric.buildService(ForegroundWatcherService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OverlayMode.LOCKED, ras.mode);
        assertEquals(0L, ControlStore.prefs().getLong("lock_until", 0));

        // A temporary pass: outside the hours again, but nothing is blocked or counted until it ends.
        ras.removeOverlay();
        ControlStore.grantTempPass(5);
        window(from, from + 30);
        // Snapshot taken so the next three ticks can be shown to add no counted time while the
        // pass holds.
        long counted = elapsed();
        ticks(3);
        assertNull(ras.overlay);
        assertEquals(counted, elapsed());
        // Moving temp_pass_until 1 ms into the past ends the pass, so the next tick applies the
        // excluding window again.
        ControlStore.prefs().edit().putLong("temp_pass_until", System.currentTimeMillis() - 1).commit();
        ticks(1);
        assertEquals(OverlayMode.OFF_HOURS, ras.mode);
    }

    @Test
    public void tamperCheckGuardAlertAndPoolRefill() throws Exception {
        // The clock was set back 5 minutes; accessibility is on but usage access is off.
        ControlStore.prefs().edit().putLong("last_seen_at", System.currentTimeMillis() + 330_000L).commit();
        // The flattened component name is the form in which Settings.Secure lists enabled
        // accessibility services.
        Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services",
                new ComponentName(app, RestrictionAccessibilityService.class).flattenToString());
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // AI is configured for English and the English pool is empty.
        String[] request = new String[1];
        CountDownLatch asked = new CountDownLatch(1);
        // A loopback HTTP server on a system-chosen port (port 0) records the first request's
        // method and path, answers 500 with no body (length -1), and releases the latch.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            request[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            asked.countDown();
        });
        server.start();
        try {
            // The base URL ends in /v1, and the request is expected at /v1/chat/completions
            // beneath it.
            ControlStore.prefs().edit().putString("subject", "english").putBoolean("ai_enabled", true)
                    .putString("ai_base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/v1")
                    .putString("ai_model", "m1").putString("ai_api_key", "k").commit();

            ForegroundWatcherService svc = Robolectric.buildService(ForegroundWatcherService.class).create().get();
            shadowOf(Looper.getMainLooper()).idle();
            List<TamperEvent> log = ControlStore.getTamperLog();
            // Two entries in detection order, the revoked permission first and the clock change
            // second; tamper_seen counts both, and notification 1003 raises the alert.
            assertEquals(2, log.size());
            assertEquals("PERMISSION_REVOKED", log.get(0).kind);
            assertEquals("使用情况访问权限已撤销，前台应用无法识别", log.get(0).detail);
            assertEquals("TIME_CHANGED", log.get(1).kind);
            assertTrue(log.get(1).detail, log.get(1).detail.contains("约 5 分钟"));
            assertEquals(2, ControlStore.prefs().getInt("tamper_seen", 0));
            assertEquals("管控权限被关闭", title(1003));

            // The refill runs off the test thread, so the test waits up to 10 s for the server to
            // be called.
            assertTrue("refill requested", asked.await(10, SECONDS));
            assertEquals("POST /v1/chat/completions", request[0]);
            // The watcher's log line names the subject and its count of 0 before it refills.
            assertTrue(logged("题池见底（english 0 题），自动补池"));

            // The accessibility service has stayed away since the watcher started a minute ago.
            assertNull(shadowOf(nm).getNotification(1002));
            // startedAt is public, so moving it back 60 000 ms stands for that minute without
            // waiting; notification 1002 was checked as absent just before.
            svc.startedAt -= 60_000L;
            ticks(1);
            assertEquals("答时已停止守护", title(1002));
            assertTrue(lastEvent(), lastEvent().contains("DEGRADE"));
        } finally {
            // Stopped with no delay in finally, so the port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }

    private String title(int id) {
        return shadowOf(nm).getNotification(id).extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * Writes one allowed window, in minutes from midnight, to both the weekday and the weekend
     * keys.
     */
    private static void window(int from, int to) {
        ControlStore.prefs().edit().putInt("weekday_from_min", from).putInt("weekday_to_min", to)
                .putInt("weekend_from_min", from).putInt("weekend_to_min", to).commit();
    }

    /**
     * Sets up and connects the accessibility service, and checks that connecting publishes it as
     * RestrictionAccessibilityService.instance.
     */
    private RestrictionAccessibilityService connectAccessibility() {
        RestrictionAccessibilityService ras = Robolectric.setupService(RestrictionAccessibilityService.class);
        ras.onServiceConnected();
        assertSame(ras, RestrictionAccessibilityService.instance);
        return ras;
    }

    /**
     * Advances the main looper by that many seconds of simulated time and runs every callback due
     * on the way; each second is one watcher tick.
     */
    private static void ticks(int seconds) {
        ShadowLooper.idleMainLooper(seconds, SECONDS);
    }

    /**
     * Counted foreground time for the game, stored in prefs under elapsed_ followed by its package
     * name.
     */
    private static long elapsed() {
        return ControlStore.prefs().getLong("elapsed_" + GAME, 0);
    }

    private static String lastEvent() {
        return (String) ControlStore.getEvents().get(0);
    }

    /**
     * True when any log entry under the TSON/Watcher tag contains the text.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TSON/Watcher")) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }
}
