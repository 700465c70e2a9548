/*
 * Covers the answer log, tamper alerts and the question preview through ChannelHarness, each test
 * starting from ControlMethodsTest.freshStore. The log test writes records straight into the
 * quiz_logs preference and reads them back with getLogs. The tamper test records events through
 * AppIntegrityGuard.logTamperEvent and reads the count and list from getState.
 */
package com.galvatra.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppIntegrityGuard;
import unnamed.ControlStore;

/** Jobs 9, 10 and 11: answer logs, tamper alerts, question preview. */
@RunWith(RobolectricTestRunner.class)
public class LogsAndPreviewTest {
    @Before
    public void setUp() {
        // Resets the store before each test, so logs and tamper records from other tests are not
        // counted here.
        ControlMethodsTest.freshStore();
    }

    @Test
    public void answerLogs() {
        ChannelHarness h = new ChannelHarness();
        // With nothing stored, getLogs answers an empty list rather than failing.
        assertTrue(h.<List<?>>ok("getLogs", null).isEmpty());
        // Newest first, as the overlay stores them.
        ControlStore.prefs().edit().putString("quiz_logs",
                "[{\"ts\":2000,\"pkg\":\"com.game\",\"label\":\"Game\",\"stem\":\"3+4=?\",\"chosen\":\"7\",\"ans\":\"7\",\"ok\":true},"
                        + "{\"ts\":1000,\"pkg\":\"com.video\",\"label\":\"Video\",\"stem\":\"cat\",\"chosen\":\"狗\",\"ans\":\"猫\",\"ok\":false}]").apply();
        List<Map<String, Object>> logs = h.ok("getLogs", null);
        assertEquals(2, logs.size());
        // Records keep their stored order and are mapped with ans renamed answer and ok renamed
        // correct, in this key order.
        assertEquals("{ts=2000, pkg=com.game, label=Game, stem=3+4=?, chosen=7, answer=7, correct=true}", logs.get(0).toString());
        assertEquals("猫", logs.get(1).get("answer"));
        assertEquals(false, logs.get(1).get("correct"));
        h.ok("clearLogs", null);
        assertTrue(h.<List<?>>ok("getLogs", null).isEmpty());
    }

    @Test
    public void tamperAlerts() {
        ChannelHarness h = new ChannelHarness();
        AppIntegrityGuard.logTamperEvent(RuntimeEnvironment.getApplication(), "ACCESSIBILITY_OFF", "无障碍被关闭");
        AppIntegrityGuard.logTamperEvent(RuntimeEnvironment.getApplication(), "USAGE_REVOKED", "使用情况访问被撤销");
        Map<String, Object> s = h.ok("getState", null);
        // Both events count as unread, and the log lists the later USAGE_REVOKED event first.
        assertEquals(2, s.get("tamperUnread"));
        List<Map<String, Object>> log = (List<Map<String, Object>>) s.get("tamperLog");
        assertEquals("USAGE_REVOKED", log.get(0).get("kind"));
        assertEquals("无障碍被关闭", log.get(1).get("detail"));

        // markTamperSeen zeroes the unread count but keeps both entries; a new event then counts
        // as 1 unread, and clearTamper empties the whole log.
        s = h.ok("markTamperSeen", null);
        assertEquals(0, s.get("tamperUnread"));
        assertEquals(2, ((List<?>) s.get("tamperLog")).size());
        AppIntegrityGuard.logTamperEvent(RuntimeEnvironment.getApplication(), "FORCE_STOP", "x");
        assertEquals(1, h.<Map<String, Object>>ok("getState", null).get("tamperUnread"));
        s = h.ok("clearTamper", null);
        assertEquals(0, s.get("tamperUnread"));
        assertTrue(((List<?>) s.get("tamperLog")).isEmpty());
    }

    @Test
    public void previewQuestion() {
        ChannelHarness h = new ChannelHarness();
        Map<String, Object> q = h.ok("previewQuestion", null);
        // The preview answers exactly these seven keys in this order.
        assertEquals("[stem, options, topic, difficulty, answerIndex, answer, figureKind]", q.keySet().toString());
        List<?> options = (List<?>) q.get("options");
        assertTrue(options.size() >= 2);
        // answer must be the option found at answerIndex.
        assertEquals(options.get((Integer) q.get("answerIndex")), q.get("answer"));
        assertEquals(options.size(), new HashSet<Object>(options).size()); // the answer shows once
        assertFalse(((String) q.get("stem")).isEmpty());
    }
}
