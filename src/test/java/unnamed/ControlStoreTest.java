/*
 * Tests ControlStore's static, preference-backed rules: the streak bonus on an app's interval,
 * daily and weekend minute limits, daily usage tied to a date key, and allowed-hours windows for
 * weekdays and weekends. Before each test the static prefs and pending usage are reset and the
 * store is bound to the current application. Values are often written straight into prefs by key,
 * to set up cases that the setters would clamp.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControlStoreTest {
    @Before
    public void freshStore() {
        // The store is static: bind it to this test's application.
        ControlStore.prefs = null;
        ControlStore.pendingUsedMs = 0L;
        ControlStore.INSTANCE.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void streakBonusIntervalAndDailyLimits() {
        AppRule rule = new AppRule(10, "com.game", "Game");
        // A streak of 2 gives no bonus. At 3 the bonus is 50 percent rounded down, so 10 becomes
        // 15 and 15 becomes 22 (from 22.5).
        ControlStore.prefs().edit().putInt("correct_streak", 2).commit();
        assertEquals(10, ControlStore.getEffectiveIntervalMin(rule));
        ControlStore.setCorrectStreak(3);
        assertEquals(15, ControlStore.getEffectiveIntervalMin(rule));
        assertEquals(22, ControlStore.getEffectiveIntervalMin(new AppRule(15, "x", "x")));
        // A 500 percent bonus would make 10 into 60, but the result is capped at three times the
        // base, 30.
        ControlStore.prefs().edit().putInt("streak_bonus_pct", 500).commit();
        assertEquals("capped at 3x", 30, ControlStore.getEffectiveIntervalMin(rule));
        // Turning the bonus off gives back the base interval even though the streak is still 3.
        ControlStore.setStreakBonusOn(false);
        assertEquals(10, ControlStore.getEffectiveIntervalMin(rule));

        // Unset: weekdays are banned (-2), weekends get 60 minutes.
        assertEquals(ControlStore.isWeekend(System.currentTimeMillis()) ? 60 : -2, ControlStore.getDailyLimitMin());
        // The setter clamps to 0..1440 minutes: 2000 is stored as 1440 and -5 as 0.
        ControlStore.setDailyLimitMin(2000);
        assertEquals(1440, ControlStore.prefs().getInt("daily_limit_min", 0));
        ControlStore.setDailyLimitMin(-5);
        assertEquals(0, ControlStore.prefs().getInt("daily_limit_min", 9));
        ControlStore.setDailyLimitMin(45);
        // A weekend value of -1 means the daily limit applies; -2 is returned unchanged.
        ControlStore.prefs().edit().putInt("weekend_limit_min", -1).commit();
        assertEquals("weekend -1 falls back to the daily limit", 45, ControlStore.getWeekendLimitMin());
        ControlStore.prefs().edit().putInt("weekend_limit_min", -2).commit();
        assertEquals(-2, ControlStore.getWeekendLimitMin());

        // Usage from an earlier day does not count and is dropped by the next flush.
        ControlStore.prefs().edit().putString("daily_date_key", "2000-1").putLong("daily_used_ms", 500_000L).commit();
        assertEquals(0L, ControlStore.getDailyUsedMs());
        // pendingUsedMs holds usage that is not yet written. Flushing it with a stale key replaces
        // the old 500000 instead of adding to it, and writes today's key.
        ControlStore.pendingUsedMs = 1000L;
        ControlStore.flushDailyUsage();
        assertEquals(1000L, ControlStore.getDailyUsedMs());
        assertEquals(ControlStore.todayKey(), ControlStore.prefs().getString("daily_date_key", ""));
        ControlStore.setDailyExhausted(true);
        assertTrue(ControlStore.isDailyExhausted());
        // Setting the exhausted key to an old day is enough to clear the flag, so the flag only
        // holds for the date it was set.
        ControlStore.prefs().edit().putString("daily_exhausted_key", "2000-1").commit();
        assertFalse("the exhausted flag lapses with the day", ControlStore.isDailyExhausted());
    }

    @Test
    public void allowedHoursWithSeparateWeekendWindow() {
        // Wednesday at 07:59, one minute before the weekday window set below opens.
        long wed0759 = at(Calendar.WEDNESDAY, 7, 59);
        assertFalse("no window set", ControlStore.isOutsideWindow(wed0759));
        // Windows are minutes from midnight: weekdays 480..1200 is 08:00 to 20:00, and weekends
        // 600..660 is 10:00 to 11:00.
        ControlStore.prefs().edit().putInt("weekday_from_min", 480).putInt("weekday_to_min", 1200)
                .putInt("weekend_from_min", 600).putInt("weekend_to_min", 660).commit();
        assertTrue(ControlStore.isOutsideWindow(wed0759));
        assertFalse(ControlStore.isOutsideWindow(at(Calendar.WEDNESDAY, 8, 0)));
        assertFalse(ControlStore.isOutsideWindow(at(Calendar.WEDNESDAY, 19, 59)));
        // The end is exclusive: 19:59 is inside the window and 20:00 is outside.
        assertTrue(ControlStore.isOutsideWindow(at(Calendar.WEDNESDAY, 20, 0)));
        // Saturday at 09:00 is outside and Sunday at 10:30 is inside, so weekends use their own
        // pair of values, not the weekday one.
        assertTrue(ControlStore.isOutsideWindow(at(Calendar.SATURDAY, 9, 0)));
        assertFalse(ControlStore.isOutsideWindow(at(Calendar.SUNDAY, 10, 30)));
        ControlStore.prefs().edit().putInt("weekday_from_min", 600).putInt("weekday_to_min", 600).commit();
        assertFalse("from == to means no window", ControlStore.isOutsideWindow(wed0759));
    }

    /** A time in the week of 2025-01-06 (Monday), in the default time zone. */
    private static long at(int dayOfWeek, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear removes the current time's fields, so only the fields set next count, and seconds
        // and milliseconds are zero.
        c.clear();
        c.set(2025, Calendar.JANUARY, 6, hour, minute);
        // Adding (dayOfWeek + 5) % 7 days to the Monday reaches the day asked for: WEDNESDAY (4)
        // adds 2, SATURDAY (7) adds 5 and SUNDAY (1) adds 6.
        c.add(Calendar.DAY_OF_YEAR, (dayOfWeek + 5) % 7);
        // Checks that the day arithmetic landed on the requested weekday.
        assertEquals(dayOfWeek, c.get(Calendar.DAY_OF_WEEK));
        return c.getTimeInMillis();
    }
}
