/*
 * Robolectric tests of the overlay in RestrictionAccessibilityService, driven by its QUIZ,
 * OFF_HOURS and RELEASE broadcasts, by accessibility events and by key events. setUp resets the
 * static store, empties the quiz pool and marks it initialized, configures one game with a
 * 10-minute interval and 120-minute limits, then creates and connects the service. The helpers
 * walk the single overlay window's view tree to read texts and find buttons, and answer() taps an
 * option and submits it. The tests cover a passing quiz with its streak bonus, all four
 * wrong-answer penalty modes, and the off-hours screen. They also cover broadcast filtering below
 * Android 13, and figure questions with system-bar insets.
 */
package com.galvatra.child.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AbstractRandom;
import unnamed.ControlStore;
import unnamed.QuestionGenerator;
import unnamed.QuizPool;
import unnamed.QuizQuestion;
import unnamed.ShapeView;

/** The child's overlay: quiz, feedback, penalties, lock and off-hours screens (RestrictionAccessibilityService). */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    private static final String GAME = "com.game";
    private Application app;
    private ServiceController<RestrictionAccessibilityService> service;
    private RestrictionAccessibilityService svc;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // ControlStore and QuizPool are static and outlive one test's Application.
        app = RuntimeEnvironment.getApplication();
        // Nulling prefs before init binds the store to this test's Application; the lock, the
        // wrong streak and the pending package are cleared by hand.
        ControlStore.prefs = null;
        ControlStore.lockUntil = 0L;
        ControlStore.wrongStreak = 0;
        ControlStore.pendingPkg = "";
        ControlStore.INSTANCE.init(app);
        // The pool is changed under its lock, and initialized = true keeps it marked as set up
        // while empty; the figure test adds its own question.
        synchronized (QuizPool.lock) {
            QuizPool.pool.clear();
            QuizPool.initialized = true;
        }
        prefs = ControlStore.prefs();
        // One watched game, 游戏, with a 10-minute quiz interval and 120-minute weekday and weekend
        // limits, committed before the service starts.
        prefs.edit().putString("apps", new JSONArray().put(new JSONObject().put("pkg", GAME).put("label", "游戏").put("intervalMin", 10)).toString())
                .putInt("daily_limit_min", 120).putInt("weekend_limit_min", 120).commit();
        service = Robolectric.buildService(RestrictionAccessibilityService.class).create();
        svc = service.get();
        // create() does not connect the service, so onServiceConnected is called by hand, as the
        // system calls it after binding.
        svc.onServiceConnected();
    }

    @After
    public void tearDown() {
        service.destroy(); // clears RestrictionAccessibilityService.instance for later tests
    }

    private void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void broadcast(String action, String pkg) {
        // The action is the com.galvatra.action. prefix plus a short name, e.g. QUIZ →
        // com.galvatra.action.QUIZ; the target app, if any, goes in the pkg extra.
        Intent intent = new Intent("com.galvatra.action." + action);
        if (pkg != null) intent.putExtra("pkg", pkg);
        app.sendBroadcast(intent);
        // Idling delivers the broadcast to the service's receiver before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void foreground(String pkg) {
        // A window-state change carrying pkg reports that app as the one now in front, as the
        // system would.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        svc.onAccessibilityEvent(event);
    }

    /** The single overlay window, or null. */
    private View overlay() {
        // Reads the views the service added through its WindowManager; the assertion allows at
        // most one overlay window at a time.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(svc.getSystemService("window"))).getViews();
        assertTrue(views.size() <= 1);
        return views.isEmpty() ? null : views.get(0);
    }

    /**
     * Depth-first pre-order walk that visits each view before its children, in child index order,
     * so texts and buttons come back in tree order.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private List<View> views() {
        List<View> out = new ArrayList<>();
        collect(overlay(), out);
        return out;
    }

    private List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View v : views()) if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        return out;
    }

    private Button button(String text) {
        for (View v : views()) if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return (Button) v;
        throw new AssertionError("no button " + text + " in " + texts());
    }

    /** The option buttons of the question screen, in order (the submit button comes last). */
    private List<Button> options() {
        List<Button> out = new ArrayList<>();
        for (View v : views()) if (v instanceof Button) out.add((Button) v);
        out.remove(out.size() - 1);
        // The remaining count must match the question's options, so any extra button on the screen
        // fails here.
        assertEquals(svc.question.options.size(), out.size());
        return out;
    }

    /** Taps the right (or a wrong) option of the question the service shows, then submits. */
    private QuizQuestion answer(boolean right) {
        QuizQuestion q = svc.question;
        // A wrong pick is the next option, wrapping around: with 4 options and answer 3, the index
        // is (3 + 1) % 4 = 0.
        int index = right ? q.answerIndex : (q.answerIndex + 1) % q.options.size();
        options().get(index).performClick();
        Button submit = button("提交答案");
        // Submit is enabled only once an option is picked; its label changes from 请选择一个答案 to 提交答案.
        assertTrue(submit.isEnabled());
        submit.performClick();
        return q;
    }

    private String events() {
        // The store's events are joined with newlines so that contains and split can search all of
        // them at once.
        return String.join("\n", (List<String>) ControlStore.getEvents());
    }

    @Test
    public void quizShowsPicksSubmitsAndPassesWithStreakBonus() throws Exception {
        // 600 000 ms equals the 10-minute interval; the streak of 2 becomes 3 when this answer is
        // right.
        prefs.edit().putLong("elapsed_" + GAME, 600_000L).putInt("correct_streak", 2).commit();
        broadcast("QUIZ", GAME);
        QuizQuestion q = svc.question;
        assertNotNull(q);
        List<String> t = texts();
        assertTrue(t.toString(), t.containsAll(Arrays.asList("答对才能玩", "答对就能继续用游戏", q.topic + " · 难度 " + q.difficulty, q.stem)));
        assertTrue(t.containsAll(q.options));
        Button submit = button("请选择一个答案");
        assertFalse(submit.isEnabled());
        assertEquals(GAME, prefs.getString("pending_pkg", ""));
        // fire_shown counts the quiz screens shown, so it is 1 after this broadcast.
        assertEquals(1, prefs.getInt("fire_shown", 0));

        options().get(q.answerIndex).performClick();
        assertEquals(q.answerIndex, svc.selectedIndex);
        // The picked option is highlighted (white on orange).
        assertEquals(-1, options().get(q.answerIndex).getCurrentTextColor());
        button("提交答案").performClick();

        // quiz_logs is a JSON array, and entry 0 is the only answer so far.
        JSONObject log = new JSONArray(prefs.getString("quiz_logs", "[]")).getJSONObject(0);
        assertEquals(GAME, log.getString("pkg"));
        assertEquals("游戏", log.getString("label"));
        assertEquals(q.stem, log.getString("stem"));
        assertEquals(q.options.get(q.answerIndex), log.getString("chosen"));
        assertEquals(log.getString("chosen"), log.getString("ans"));
        assertTrue(log.getBoolean("ok"));
        // The feedback screen holds a single text, whose second line reports the streak of 3 and a
        // next interval of 15 minutes instead of 10.
        assertEquals(Arrays.asList("答对了，继续吧\n连对 3 次，下次隔 15 分钟再问"), texts());
        assertEquals(0L, prefs.getLong("elapsed_" + GAME, -1L));
        assertEquals("", prefs.getString("pending_pkg", null));
        assertEquals(3, prefs.getInt("correct_streak", 0));
        assertTrue(events(), events().contains(" PASS " + GAME));
        // 900 ms of simulated time is enough for the feedback screen to remove itself and the
        // overlay.
        idle(900);
        assertNull(overlay());
        assertNull(svc.overlay);
    }

    @Test
    public void wrongAnswerMode1AsksAnotherOfTheSameKind() throws Exception {
        // penalty_mode is left unset here, and the test expects the mode 1 behaviour: a follow-up
        // question of the same kind.
        broadcast("QUIZ", GAME);
        QuizQuestion q = answer(false);
        JSONObject log = new JSONArray(prefs.getString("quiz_logs", "[]")).getJSONObject(0);
        assertFalse(log.getBoolean("ok"));
        assertNotEquals(log.getString("chosen"), log.getString("ans"));
        assertEquals(Arrays.asList("答错了，再来一道同类题"), texts());
        idle(900);
        QuizQuestion next = svc.question;
        assertNotNull(next);
        // The same template shows that the follow-up comes from the missed question's template.
        assertEquals(q.template, next.template);
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("还欠 1 道题，答完才能继续用游戏", next.stem)));
        assertEquals(GAME, prefs.getString("pending_pkg", ""));
        answer(true);
        assertEquals("答对了，继续吧", texts().get(0));
        idle(900);
        assertNull(overlay());
        // Both answers, the wrong one and then the right one, are logged.
        assertEquals(2, new JSONArray(prefs.getString("quiz_logs", "[]")).length());
    }

    @Test
    public void wrongAnswerMode2CoolsDownThenAsks() {
        prefs.edit().putInt("penalty_mode", 2).putInt("cooldown_min", 1).commit();
        broadcast("QUIZ", GAME);
        answer(false);
        // cooldown_min 1 shows as 01:00 and counts down once per second, so it reads 00:59 after
        // one second.
        assertEquals(Arrays.asList("答错了，先冷静一下", "01:00", "倒计时结束后继续答题，答完才能继续用游戏"), texts());
        idle(1000);
        assertTrue(texts().toString(), texts().contains("00:59"));
        // 59 more seconds finish the 60 s countdown; the question screen then returns with submit
        // disabled.
        for (int i = 0; i < 59; i++) idle(1000);
        assertNotNull(svc.question);
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("还欠 1 道题，答完才能继续用游戏", svc.question.stem, "请选择一个答案")));
        answer(true);
        idle(900);
        assertNull(overlay());
    }

    @Test
    public void wrongAnswerMode3LocksOutAndTheAppStaysLocked() {
        prefs.edit().putInt("penalty_mode", 3).putInt("lock_min", 30).putLong("elapsed_" + GAME, 600_000L).commit();
        broadcast("QUIZ", GAME);
        long before = System.currentTimeMillis();
        answer(false);
        long lockUntil = prefs.getLong("lock_until", 0L);
        // lock_until is 30 minutes (1 800 000 ms) after the answer, bounded by the clock read
        // before the answer and after it.
        assertTrue(lockUntil >= before + 30 * 60_000L && lockUntil <= System.currentTimeMillis() + 30 * 60_000L);
        List<String> t = texts();
        // The remaining minutes may read 30 or 31, so entry 2 is matched by pattern and removed
        // before the rest is compared exactly.
        assertTrue(t.toString(), t.get(2).matches("还剩约 3[01] 分钟"));
        t.remove(2);
        assertEquals(Arrays.asList("已锁定", "游戏 暂时不能用", "请家长打开「答时」输入密码解锁", "回到桌面"), t);
        assertEquals("", prefs.getString("pending_pkg", null));
        assertEquals(0L, prefs.getLong("elapsed_" + GAME, -1L));
        // split with limit -1 keeps trailing empty strings, so the number of pieces minus one
        // counts the " LOCK " entries: two.
        assertEquals(2, events().split(" LOCK ", -1).length - 1);
        List<Integer> actions = shadowOf(svc).getGlobalActionsPerformed();
        // Back is swallowed while the overlay shows, and logged on key-up.
        assertTrue(svc.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(events().contains(" BLOCK_KEY "));
        // After 2.6 s the lock screen has sent the device home once but still shows; one second
        // later it is gone.
        idle(2600);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME), actions);
        assertNotNull(overlay());
        idle(1000);
        assertNull(overlay());
        // With no overlay showing, Back is no longer consumed.
        assertFalse(svc.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));

        // Reopening the app shows the lock at once; its button goes home; another app removes it.
        foreground(GAME);
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("已锁定", "还剩约 30 分钟")));
        button("回到桌面").performClick();
        assertEquals(2, actions.size());
        assertEquals(AccessibilityService.GLOBAL_ACTION_HOME, (int) actions.get(1));
        foreground("com.launcher");
        assertNull(overlay());
        // Switching to another app removes the overlay but leaves the in-memory lock time as it
        // was.
        assertEquals(lockUntil, ControlStore.lockUntil);
    }

    @Test
    public void wrongAnswerMode4LocksAtTheWrongStreakThreshold() {
        prefs.edit().putInt("penalty_mode", 4).putInt("wrong_threshold", 2).commit();
        broadcast("QUIZ", GAME);
        answer(false);
        // The feedback shows the wrong streak against wrong_threshold 2; the second wrong answer
        // reaches the threshold and locks.
        assertEquals(Arrays.asList("答错了（连错 1/2）"), texts());
        assertEquals(1, prefs.getInt("wrong_streak", 0));
        idle(900);
        assertTrue(texts().contains("还欠 1 道题，答完才能继续用游戏"));
        answer(false);
        assertEquals("已锁定", texts().get(0));
        // A ControlStore.lockUntil in the future shows that the lock itself was set, not just the
        // lock screen.
        assertTrue(ControlStore.lockUntil > System.currentTimeMillis());
    }

    @Test
    public void offHoursScreenGoesHomeAndLeavesForAnotherAppOrRelease() {
        // 480 and 1200 minutes are 08:00 and 20:00, written for weekdays and weekends alike.
        prefs.edit().putInt("weekday_from_min", 480).putInt("weekday_to_min", 1200)
                .putInt("weekend_from_min", 480).putInt("weekend_to_min", 1200).commit();
        broadcast("OFF_HOURS", GAME);
        Calendar c = Calendar.getInstance();
        // Before 08:00 the app opens again later today, otherwise tomorrow, e.g. 07:30 → 450 < 480
        // → 今天.
        String day = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) < 480 ? "今天" : "明天";
        assertEquals(Arrays.asList("现在还不能用", "游戏 只在规定时段内可以打开", "08:00 — 20:00", day + " 08:00 之后可以继续使用",
                "时段由家长在「答时」里设置", "回到桌面"), texts());
        // Back on key-down is consumed while the off-hours screen shows.
        assertTrue(svc.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        button("回到桌面").performClick();
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME), shadowOf(svc).getGlobalActionsPerformed());
        foreground("com.other");
        assertNull(overlay());

        // A new OFF_HOURS broadcast brings the screen back, and RELEASE with no package removes
        // it.
        broadcast("OFF_HOURS", GAME);
        assertNotNull(overlay());
        broadcast("RELEASE", null);
        assertNull(overlay());
    }

    @Test
    public void belowAndroid13OnlyThisAppsBroadcastsReachTheOverlay() throws Exception {
        // The connected service is taken down so that a new one can be created and register its
        // receiver under the lower SDK level.
        svc.onUnbind(new Intent());
        service.destroy();
        // The new service is created and connected while SDK_INT reads 32 (Android 12L), below
        // Android 13 (API 33).
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            service = Robolectric.buildService(RestrictionAccessibilityService.class).create();
            svc = service.get();
            svc.onServiceConnected();
        } finally {
            // Set back to 35 in finally, even if setting up the service throws.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // Android grants an app its own signature permission at install.
        shadowOf(app).grantPermissions(app.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION");
        broadcast("QUIZ", GAME);
        assertNotNull(overlay());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = "com.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // A broadcast sent from another installed package's context does not reach the receiver,
        // so the overlay stays.
        app.createPackageContext("com.other", 0).sendBroadcast(new Intent("com.galvatra.action.RELEASE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(overlay());

        // The app's own RELEASE still gets through and removes the overlay.
        broadcast("RELEASE", null);
        assertNull(overlay());
    }

    @Test
    public void figureQuestionShowsItsShapeClearOfTheSystemBars() {
        // The angle_triangle template yields a question that carries a figure; putting it in the
        // emptied pool makes it the question the QUIZ broadcast shows.
        QuizQuestion fq = QuestionGenerator.pickTemplate(2, AbstractRandom.DEFAULT, "angle_triangle", 6);
        assertNotNull(fq.figure);
        synchronized (QuizPool.lock) {
            QuizPool.pool.add(fq);
        }
        broadcast("QUIZ", GAME);
        assertEquals(fq, svc.question);
        ShapeView shape = null;
        ScrollView scroll = null;
        for (View v : views()) {
            if (v instanceof ShapeView) shape = (ShapeView) v;
            if (v instanceof ScrollView) scroll = (ScrollView) v;
        }
        assertNotNull(shape);
        assertEquals(fq.figure, shape.shape);
        draw(shape);
        // The other figure kinds draw as well.
        for (String template : new String[]{"rect_area", "parallelogram_area", "circle_area", "circle_circumference", "cylinder_volume"}) {
            // The other figure kinds are each drawn in a standalone ShapeView outside the overlay.
            draw(new ShapeView(svc, QuestionGenerator.pickTemplate(2, AbstractRandom.DEFAULT, template, 6).figure, 148));
        }

        // Horizontal padding of 24 is set first, to show that the insets replace only the top and
        // bottom padding, with 40 and 60 from the system bars.
        scroll.setPadding(24, 0, 24, 0);
        scroll.dispatchApplyWindowInsets(new WindowInsets.Builder().setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 40, 0, 60)).build());
        assertEquals(Arrays.asList(24, 40, 24, 60), Arrays.asList(scroll.getPaddingLeft(), scroll.getPaddingTop(), scroll.getPaddingRight(), scroll.getPaddingBottom()));
    }

    private static void draw(ShapeView shape) {
        // Measured and laid out at exactly 720×400 so the view has a size, then drawn onto a
        // bitmap canvas; drawing without an exception is the check.
        shape.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        shape.layout(0, 0, 720, 400);
        shape.draw(new Canvas(Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888)));
    }
}
