/*
 * Checks how the study, edition, difficulty, word unit, daily limit, schedule, penalty and streak
 * bonus setters clamp, default and keep their values, reading the state each setter answers. Each
 * test starts from ControlMethodsTest.freshStore. The steps run in order on one store, so each
 * expectation depends on the calls above it.
 */
package com.galvatra.kids;

import static com.galvatra.kids.ControlMethodsTest.args;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ControlStore;

/** Jobs 4, 5 and 6: study settings, daily limit and hours, penalty and streak bonus. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMethodsTest {
    @Before
    public void setUp() {
        ControlMethodsTest.freshStore();
    }

    /**
     * Counts every RELEASE broadcast recorded so far, whatever package it targets; tests compare
     * running totals against it.
     */
    static int releases() {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.galvatra.action.RELEASE".equals(i.getAction())) n++;
        }
        return n;
    }

    @Test
    public void studySettings() {
        ChannelHarness h = new ChannelHarness();
        // waiyan is stored as the English book, and book shows the book of the current subject.
        Map<String, Object> s = h.ok("setStudy", args("grade", 3, "subject", "english", "book", "waiyan", "region", "hk"));
        assertEquals(3, s.get("grade"));
        assertEquals("english", s.get("subject"));
        assertEquals("waiyan", s.get("bookEnglish"));
        assertEquals("waiyan", s.get("book"));
        assertEquals("renjiao", s.get("bookMath"));
        assertEquals("hk", s.get("region"));
        // Chinese stores no book; grade falls back to 6; the region stays.
        s = h.ok("setStudy", args("subject", "chinese", "book", "x"));
        assertEquals(6, s.get("grade"));
        // For Chinese, book shows tongbian, and the math and English books are untouched.
        assertEquals("tongbian", s.get("book"));
        assertEquals("renjiao", s.get("bookMath"));
        assertEquals("waiyan", s.get("bookEnglish"));
        assertEquals("hk", s.get("region"));

        // setEdition changes both books but leaves the region.
        s = h.ok("setEdition", args("math", "beishida", "english", "pep"));
        assertEquals("beishida", s.get("bookMath"));
        assertEquals("pep", s.get("bookEnglish"));
        assertEquals("hk", s.get("region"));

        s = h.ok("setDifficulty", args("mode", "manual", "level", 5));
        assertEquals("manual", s.get("difficultyMode"));
        // Manual levels are clamped to 1 to 3: level 5 gives 3, and level 0 below gives 1.
        assertEquals(3, s.get("difficulty"));
        s = h.ok("setDifficulty", args("level", 0));
        // Without a mode argument, the mode stays manual.
        assertEquals("manual", s.get("difficultyMode"));
        assertEquals(1, s.get("difficulty"));
        s = h.ok("setDifficulty", args("mode", "auto"));
        assertEquals("auto", s.get("difficultyMode"));
        // Switching to auto keeps the last level, 1.
        assertEquals(1, s.get("difficulty"));

        s = h.ok("setWordUnit", args("unit", "pep-g3|u1"));
        assertEquals("pep-g3|u1", s.get("wordUnit"));
        // No unit argument clears the unit to the empty string.
        s = h.ok("setWordUnit", null);
        assertEquals("", s.get("wordUnit"));
    }

    @Test
    public void dailyLimitAndSchedule() {
        ChannelHarness h = new ChannelHarness();
        // A weekend limit of -1 follows the weekday limit, so what follows holds on any day.
        h.ok("setSchedule", args("weekendLimitMin", -1));
        // No limit yet (-2) but flagged exhausted: setting a limit clears the flag and releases the block.
        ControlStore.setDailyExhausted(true);
        Map<String, Object> s = h.ok("setDailyLimit", args("minutes", 2000));
        // 2000 minutes is clamped to 1440, a full day.
        assertEquals(1440, s.get("dailyLimitMin"));
        assertEquals(1440, s.get("limitTodayMin"));
        assertEquals(false, s.get("dailyExhausted"));
        assertEquals(1, releases());
        // A change between two real limits keeps the flag and sends nothing.
        ControlStore.setDailyExhausted(true);
        s = h.ok("setDailyLimit", args("minutes", 30));
        assertEquals(30, s.get("dailyLimitMin"));
        assertEquals(true, s.get("dailyExhausted"));
        // A limit of 0 (from -5) clears the flag.
        s = h.ok("setDailyLimit", args("minutes", -5));
        assertEquals(0, s.get("dailyLimitMin"));
        assertEquals(false, s.get("dailyExhausted"));
        // Still one release: moving from 30 to 0 clears the flag but sends no RELEASE.
        assertEquals(1, releases());
        // -1 is kept as a value of its own, while a call with no minutes gives 0.
        assertEquals(-1, h.<Map<String, Object>>ok("setDailyLimit", args("minutes", -1)).get("dailyLimitMin"));
        assertEquals(0, h.<Map<String, Object>>ok("setDailyLimit", null).get("dailyLimitMin"));

        h.ok("setDailyLimit", args("minutes", -2));
        ControlStore.setDailyExhausted(true);
        // From -2 with the flag set, a weekday limit set through setSchedule also clears the flag
        // and releases (count 2). Minutes are clamped to 0 to 1440: -10 gives 0 and 2000 gives
        // 1440.
        s = h.ok("setSchedule", args("weekdayLimitMin", 45, "weekendLimitMin", 2000, "weekdayFromMin", -10,
                "weekdayToMin", 2000, "weekendFromMin", 480, "weekendToMin", 1200));
        assertEquals(45, s.get("dailyLimitMin"));
        assertEquals(1440, s.get("weekendLimitMin"));
        assertEquals(false, s.get("dailyExhausted"));
        assertEquals(2, releases());
        // Weekday hours are read from the stored preferences.
        assertEquals(0, ControlStore.prefs().getInt("weekday_from_min", 99));
        assertEquals(1440, ControlStore.prefs().getInt("weekday_to_min", 99));
        assertEquals(480, s.get("weekendFromMin"));
        assertEquals(1200, s.get("weekendToMin"));
        // Weekend -1 is kept (and reads as the weekday limit); other negatives become 0.
        s = h.ok("setSchedule", args("weekendLimitMin", -1));
        assertEquals(-1, ControlStore.prefs().getInt("weekend_limit_min", 99));
        assertEquals(45, s.get("weekendLimitMin"));
        s = h.ok("setSchedule", args("weekendLimitMin", -5));
        assertEquals(0, s.get("weekendLimitMin"));
        assertEquals(45, s.get("dailyLimitMin"));
        // These weekend changes send no RELEASE, so the count stays 2.
        assertEquals(2, releases());
    }

    @Test
    public void penaltyAndStreakBonus() {
        ChannelHarness h = new ChannelHarness();
        // Out-of-range values are clamped: mode 9 gives 4, cooldown and threshold 0 give 1, and
        // lock 45 is kept.
        Map<String, Object> s = h.ok("setPenalty", args("mode", 9, "cooldownMin", 0, "wrongThreshold", 0, "lockMin", 45));
        assertEquals(4, s.get("penaltyMode"));
        assertEquals(1, s.get("cooldownMin"));
        assertEquals(1, s.get("wrongThreshold"));
        assertEquals(45, s.get("lockMin"));
        // With no arguments, all four return to 1, 2, 3 and 30.
        s = h.ok("setPenalty", null);
        assertEquals(1, s.get("penaltyMode"));
        assertEquals(2, s.get("cooldownMin"));
        assertEquals(3, s.get("wrongThreshold"));
        assertEquals(30, s.get("lockMin"));

        // after 20 gives 10 and percent 50 gives 100; the next call's 400 gives 300.
        s = h.ok("setStreakBonus", args("enabled", false, "after", 20, "percent", 50));
        assertEquals(false, s.get("streakBonusEnabled"));
        assertEquals(10, s.get("streakBonusAfter"));
        assertEquals(100, s.get("streakBonusPercent"));
        // A call with only percent leaves enabled at false and after at 10.
        s = h.ok("setStreakBonus", args("percent", 400));
        assertEquals(false, s.get("streakBonusEnabled"));
        assertEquals(10, s.get("streakBonusAfter"));
        assertEquals(300, s.get("streakBonusPercent"));

        // The streak is set directly in the store, read through getState, and resetStreak sets it
        // back to 0.
        ControlStore.setCorrectStreak(5);
        assertEquals(5, h.<Map<String, Object>>ok("getState", null).get("correctStreak"));
        assertEquals(0, h.<Map<String, Object>>ok("resetStreak", null).get("correctStreak"));
    }
}
