/*
 * Keeps a child-control policy and its runtime state in one private SharedPreferences file, and
 * exposes them through static getters and setters that supply defaults and clamp values. init must
 * run before any static accessor, because prefs() reads the field that init assigns; init also
 * loads the lock, wrong-streak and pending-package values into volatile fields. Screen time builds
 * up in memory in pendingUsedMs, and flushDailyUsage merges it into a per-day counter keyed by
 * todayKey. App rules, quiz logs and tamper events are stored as JSON array strings, and the event
 * log as newline-joined text. The class also checks accessibility, usage-stats and
 * battery-optimization status, hashes PINs with SHA-256, and exports or wipes the configuration.
 */
package unnamed;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import com.galvatra.child.control.RestrictionAccessibilityService;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ControlStore {

    /**
     * init is the only instance method, so callers reach it through INSTANCE; every other member
     * is static.
     */
    public static final @NotNull ControlStore INSTANCE = new ControlStore();

    /**
     * Stays null until init runs; the volatile write and the double-checked lock in init make the
     * assigned instance visible to other threads.
     */
    public static volatile SharedPreferences prefs;

    public static volatile boolean ready;
    public static volatile long lockUntil;               // 锁定到期时间
    public static volatile int wrongStreak;              // 连错次数
    /**
     * Never null: init substitutes an empty string when the stored value is absent, and reset and
     * wipe set it back to empty.
     */
    public static volatile @NotNull String pendingPkg = "";
    /**
     * Null means not probed yet. isAccessibilityEnabled logs only when a result differs from this
     * cache, so the first probe always logs, and wipeLocalData sets it back to null to force a
     * fresh log line.
     */
    public static volatile @Nullable Boolean accessibilityOn; // 无障碍启用状态缓存

    /**
     * The only keys exportConfig writes. Runtime state such as lock_until, correct_streak, the
     * logs and recovery_hash is left out, while pin_hash and ai_api_key are exported as stored.
     */
    public static final List<String> exportKeys = ArrayUtils.toList(new String[]{"enabled", "apps", "grade", "subject",
            "book", "book_math", "book_english",
            "region", "word_unit", "penalty_mode", "cooldown_min", "wrong_threshold", "lock_min",
            "difficulty", "difficulty_mode", "pin_hash",
            "bio_enabled", "temp_pass_minutes", "ai_enabled", "ai_base_url", "ai_model", "ai_api_key", "ai_for_math",
            "daily_limit_min", "weekend_limit_min", "weekday_from_min", "weekday_to_min", "weekend_from_min",
            "weekend_to_min",
            "streak_bonus_on", "streak_bonus_after", "streak_bonus_pct"
    });

    /**
     * Milliseconds of use not yet persisted. getDailyUsedMs adds it to the stored total, and
     * flushDailyUsage moves it into prefs and zeroes it.
     */
    public static long pendingUsedMs = 0L;
    /**
     * Wall-clock time of the last flush that wrote something; 0 before the first such flush and
     * after wipeLocalData.
     */
    public static long lastFlushAt = 0L;

    /** 周末 = 周六 / 周日 */
    public static boolean isWeekend(long nowMs) {
        // Calendar.getInstance uses the device's default time zone, so the weekend boundary
        // follows local midnight.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(nowMs);
        int dow = c.get(Calendar.DAY_OF_WEEK);
        return dow == Calendar.SATURDAY || dow == Calendar.SUNDAY;
    }

    /** 今日上限（分钟）；周末用周末上限 */
    public static int getDailyLimitMin() {
        // On a Saturday the weekend limit replaces daily_limit_min completely, even when
        // daily_limit_min is set.
        if (isWeekend(System.currentTimeMillis())) return getWeekendLimitMin();
        // Returns -2 when never set, the same sentinel that setDailyLimitMin stores unchanged.
        return prefs().getInt("daily_limit_min", -2);
    }

    /** 周末上限从未设置 → 60 分钟；存了除 -2 以外的负值 → 回落到日常上限 */
    public static int getWeekendLimitMin() {
        // A weekend limit that was never written gives 60 minutes, whatever the daily limit is.
        if (!prefs().contains("weekend_limit_min")) return 60;
        int v = prefs().getInt("weekend_limit_min", -1);
        // Example: a stored -1 falls back to daily_limit_min, a stored -2 is returned as -2, and a
        // stored 90 is returned as 90.
        return (v < 0 && v != -2) ? prefs().getInt("daily_limit_min", -2) : v;
    }

    /** 启用时段某天的起始点（0..1440）；周末可独立 */
    public static int getWindowStartMin(long nowMs) {
        return isWeekend(nowMs)
                ? AppIntegrityGuard.coerceInRange(prefs().getInt("weekend_from_min", 0), 0, 1440)
                : AppIntegrityGuard.coerceInRange(prefs().getInt("weekday_from_min", 0), 0, 1440);
    }

    /**
     * 当前时间是否在启用时段之外。
     * 默认 0~1440（= 全天候）；周末单独时段 weekend_from/to；
     * from==to 或 to<from 视为未设，全天可用。
     */
    public static boolean isOutsideWindow(long nowMs) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(nowMs);
        // Minutes since local midnight, so 19:30 gives 19*60+30 = 1170.
        int nowMin = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        int rawFrom = getWindowStartMin(nowMs);
        int rawTo = isWeekend(nowMs)
                ? AppIntegrityGuard.coerceInRange(prefs().getInt("weekend_to_min", 1440), 0, 1440)
                : AppIntegrityGuard.coerceInRange(prefs().getInt("weekday_to_min", 1440), 0, 1440);
        int from = AppIntegrityGuard.coerceInRange(rawFrom, 0, 1440), to = AppIntegrityGuard.coerceInRange(rawTo, 0, 1440);
        // Example with from=480 and to=1260: at 07:00 (420) the result is true, at 12:00 (720)
        // false, and at exactly 21:00 (1260) true, because the end is exclusive. An overnight
        // range such as 1320 to 420 reaches the to<from case and never blocks.
        if (from == to) return false;
        if (from <= 0 && to >= 1440) return false;
        if (to < from) return false;
        return !(from <= nowMin && nowMin < to);
    }

    public static SharedPreferences prefs() {
        // Reads the volatile field once, so the null check and the returned value refer to the
        // same instance.
        @Nullable SharedPreferences p = prefs;
        // If init has not run, this reports through Checks.error and then returns null, so a
        // caller chaining .getInt or .edit on the result fails with a NullPointerException.
        if (p == null) { Checks.error("ControlStore 未初始化：请先调用 init(context)"); return null; }
        return p;
    }

    public void init(@NotNull Context context) {
        // Double-checked locking: only the first call that finds prefs null loads anything, and
        // later calls with other contexts are ignored.
        if (prefs == null) {
            synchronized (this) {
                if (prefs == null) {
                    // Uses the application context, so the stored instance is not tied to the
                    // lifetime of the component that called init.
                    SharedPreferences p = context.getApplicationContext()
                            .getSharedPreferences("tson_control", Context.MODE_PRIVATE);
                    prefs = p;
                    // Restores the persisted lock state into the in-memory fields, so the lock
                    // survives a process restart.
                    lockUntil = p.getLong("lock_until", 0L);
                    wrongStreak = p.getInt("wrong_streak", 0);
                    @Nullable String x = p.getString("pending_pkg", "");
                    pendingPkg = x != null ? x : "";
                }
            }
            return;
        }
    }

    // ---- 启用 ----
    public static boolean isEnabled() { return prefs().getBoolean("enabled", true); }

    // ---- 年级 ----
    public static int getGrade() { return prefs().getInt("grade", 6); }

    // ---- 科目（math / english / chinese） ----
    public static @NotNull String getSubject() {
        String v = prefs().getString("subject", "math");
        return v == null ? "math" : v;
    }

    // ---- 教材（默认 renjiao） ----
    public static @NotNull String getMathBook() {
        // Fallback chain: book_math, then the shared key book, then renjiao. For example, if
        // book_math is empty and book is "x", the result is "x".
        @NotNull String v = prefs().getString("book_math", "");
        if (v.length() == 0) {
            v = prefs().getString("book", "");
            if (v.length() == 0) v = "renjiao";
        }
        return v;
    }

    /** 英语科目用：未单独指定则回落到老键 book，再回落 renjiao */
    public static @NotNull String getEnglishBook() {
        @NotNull String v = prefs().getString("book_english", "");
        if (v.length() == 0) { v = prefs().getString("book", ""); if (v.length() == 0) v = "renjiao"; }
        return v;
    }

    /** 该科目应使用的教材 id */
    public static @NotNull String getBookForSubject(@NotNull String subject) {
        // Chinese always uses tongbian regardless of prefs; any subject other than english or
        // chinese, including unknown ones, gets the math book.
        switch (subject) {
            case "english": return getEnglishBook();
            case "chinese": return "tongbian";
            default: return getMathBook();
        }
    }

    // ---- 难度 ----
    public static int getDifficulty() {
        // Out-of-range stored values read as the nearest bound, for example 5 reads as 3 and 0
        // reads as 1.
        return AppIntegrityGuard.coerceInRange(prefs().getInt("difficulty", 2), 1, 3);
    }

    // ---- 词汇单元 ----

    public static @NotNull String getWordUnit() {
        @Nullable String v = prefs().getString("word_unit", "");
        return v == null ? "" : v;
    }

    // ---- 奖惩模式 / 锁定参数 ----
    public static void setPenaltyMode(int mode) {
        // Clamps to modes 1..4, so 0 is stored as 1 and 7 as 4.
        prefs().edit().putInt("penalty_mode", AppIntegrityGuard.coerceInRange(mode, 1, 4)).apply();
    }

    public static void setDailyLimitMin(int minutes) {
        int v;
        // -2、-1 原样保存；其余夹到 [0, 1440]
        switch (minutes) {
            case -2: v = -2; break;
            case -1: v = -1; break;
            // Example: -5 is stored as 0 and 2000 as 1440; values from 0 to 1440 are stored
            // unchanged.
            default: v = (minutes < 0) ? 0
                    : (minutes > 24 * 60) ? 24 * 60
                    : minutes; break;
        }
        prefs().edit().putInt("daily_limit_min", v).apply();
    }

    public static void setCooldownMin(int minutes) {
        // Values below 1, including 0 and negatives, are stored as 1 minute.
        prefs().edit().putInt("cooldown_min", minutes < 1 ? 1 : minutes).apply();
    }

    public static void setWrongThreshold(int n) {
        prefs().edit().putInt("wrong_threshold", n < 1 ? 1 : n).apply();
    }

    public static void setLockMin(int minutes) {
        prefs().edit().putInt("lock_min", minutes < 1 ? 1 : minutes).apply();
    }

    /**
     * false=manual (仅人工可改), true=auto (连对/连错自动调整)
     */
    public static void setDifficultyMode(boolean auto) {
        // Stored as a string. adjustDifficulty skips only on the exact value "manual", so any
        // other stored value behaves as auto.
        prefs().edit().putString("difficulty_mode", auto ? "auto" : "manual").apply();
    }

    public static void resetCorrectStreak() { setCorrectStreak(0); }

    /**
     * The 100..300 range limits the streak multiplier to between 1x and 3x the base interval.
     */
    public static void setStreakBonusPct(int pct) { prefs().edit().putInt("streak_bonus_pct", AppIntegrityGuard.coerceInRange(pct, 100, 300)).apply(); }

    public static void setDailyExhausted(boolean exhausted) {
        // Storing today's key instead of a boolean makes the flag expire by itself once todayKey
        // changes.
        prefs().edit().putString("daily_exhausted_key", exhausted ? todayKey() : "").apply();
    }

    public static boolean isDailyExhausted() {
        @Nullable String k = prefs().getString("daily_exhausted_key", "");
        return (k != null ? k : "").equals(todayKey());
    }

    public static @NotNull String todayKey() {
        Calendar c = Calendar.getInstance();
        // The key is year and day-of-year, not zero-padded, so it is used only for equality checks
        // and not for ordering.
        return c.get(Calendar.YEAR) + "-" + c.get(Calendar.DAY_OF_YEAR);
    }

    public static long getDailyUsedMs() {
        @Nullable String key = prefs().getString("daily_date_key", "");
        String day = key != null ? key : "";
        // If the counter belongs to another day, the result is 0 and pendingUsedMs is not counted.
        // With an empty date key (never flushed), the stored value plus the pending time is
        // returned.
        if (day.length() > 0 && !day.equals(todayKey())) return 0L;
        return prefs().getLong("daily_used_ms", 0L) + pendingUsedMs;
    }

    public static void adjustDifficulty(boolean correct) {
        @Nullable String mode = prefs().getString("difficulty_mode", "auto");
        if ((mode != null ? mode : "auto").equals("manual")) return;
        List templates = QuestionGenerator.templates;
        int cur = getDifficulty();
        // Moves one step per answer and saturates, so a correct answer at 3 stays 3 and a wrong
        // one at 1 stays 1.
        int next = correct ? Math.min(cur + 1, 3)
                : Math.max(cur - 1, 1);
        prefs().edit().putInt("difficulty", AppIntegrityGuard.coerceInRange(next, 1, 3)).apply();
    }

    public static boolean checkPin(@NotNull String pin) throws IOException, NoSuchAlgorithmException {
        @Nullable String h = prefs().getString("pin_hash", "");
        // An empty stored hash means no PIN is set, so every input, even an empty one, is
        // rejected.
        return (h != null ? h : "").length() > 0 && (h != null ? h : "").equals(hashPin(pin));
    }

    @NotNull
    public static String hashPin(@NotNull String pin) throws IOException, NoSuchAlgorithmException {
        // A fixed salt built from constant parts is prefixed to the input, so equal inputs always
        // give equal hashes; recovery codes are hashed the same way.
        String salted = ArrayUtils.joinToString(new String[]{"salt", "-", "placeholder"}) + pin;
        byte[] dig = MessageDigest.getInstance("SHA-256").digest(salted.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        sb.append("");
        // Two lowercase hex digits per byte, so the result is always 64 characters for SHA-256.
        for (byte b : dig) { sb.append(String.format("%02x", b)); }
        sb.append("");
        return sb.toString();
    }

    public static void setBioEnabled(boolean enabled) {
        prefs().edit().putBoolean("bio_enabled", enabled).apply();
    }

    public static FireState getFireState() {
        @Nullable String day = prefs().getString("fire_day", "");
        // Entries that were never written read as an empty day and zero counters and timestamp.
        return new FireState(day != null ? day : "", prefs().getInt("fire_due", 0), prefs().getInt("fire_shown", 0), prefs().getInt("fire_round", 0), prefs().getInt("fire_shown_round", 0), prefs().getLong("fire_last_at", 0L));
    }

    public static void saveFireState(@NotNull FireState s) {
        // All six fields go through one editor and one apply, so they are written together rather
        // than field by field.
        prefs().edit()
                .putString("fire_day", s.day).putInt("fire_due", s.due)
                .putInt("fire_shown", s.shown).putInt("fire_round", s.round)
                .putInt("fire_shown_round", s.shownRound).putLong("fire_last_at", s.lastAt)
                .apply();
    }

    // ---- 屏幕时长：平时在内存累加，flush 时合并进当天的 prefs 计数 ----

    public static void flushDailyUsage() {
        // Nothing is written when no time has accumulated.
        if (pendingUsedMs <= 0) return;
        String today = todayKey();
        @Nullable String cur = prefs().getString("daily_date_key", "");
        cur = cur != null ? cur : "";
        // On a day change the stored total is discarded and the pending time becomes the new day's
        // total. Example: stored 3,600,000 for yesterday plus 120,000 pending gives 120,000 for
        // today.
        long base = cur.equals(today) ? prefs().getLong("daily_used_ms", 0L) : 0L;
        prefs().edit()
                .putString("daily_date_key", today)
                .putLong("daily_used_ms", base + pendingUsedMs)
                .apply();
        // Cleared only after the edit is queued, so the pending time is moved into prefs rather
        // than counted twice by getDailyUsedMs.
        pendingUsedMs = 0L;
        lastFlushAt = System.currentTimeMillis();
    }

    // ---- 无障碍 / 权限探测 ----

    /** 系统设置里的已启用列表或 AccessibilityManager 任一命中本服务即视为已启用；状态变化时打日志 */
    public static boolean isAccessibilityEnabled(@NotNull Context context) {
        // Identifies this app's own restriction service; both checks below compare against it.
        ComponentName self = new ComponentName(context, RestrictionAccessibilityService.class);
        Object service = context.getSystemService("accessibility");
        AccessibilityManager manager = service instanceof AccessibilityManager ? (AccessibilityManager) service : null;
        @Nullable String raw;
        try {
            // Any exception reading the secure setting leaves raw null, and detection then relies
            // on AccessibilityManager alone.
            raw = Settings.Secure.getString(context.getContentResolver(), "enabled_accessibility_services");
        } catch (Throwable e) {
            raw = null;
        }
        boolean settingsHit = false;
        if (raw != null) {
            List<ComponentName> names = new ArrayList<>();
            // The setting holds colon-separated flattened component names; entries that
            // unflattenFromString cannot parse are skipped.
            for (Object part : StringUtils.split(raw, new String[]{String.valueOf(':')})) {
                ComponentName name = ComponentName.unflattenFromString((String) part);
                if (name != null) names.add(name);
            }
            for (ComponentName name : names) {
                if (DiagnosticsHelper.areEqual(name, self)) { settingsHit = true; break; }
            }
        }
        boolean managerHit;
        try {
            managerHit = false;
            if (manager != null) {
                List<AccessibilityServiceInfo> enabledList = manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
                if (enabledList != null) {
                    for (AccessibilityServiceInfo info : enabledList) {
                        ResolveInfo resolveInfo = info.getResolveInfo();
                        if (resolveInfo == null) continue;
                        ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                        // AccessibilityServiceInfo exposes a ServiceInfo, not a ComponentName, so
                        // package and class names are compared separately.
                        if (serviceInfo != null && DiagnosticsHelper.areEqual(serviceInfo.packageName, self.getPackageName())
                                && DiagnosticsHelper.areEqual(serviceInfo.name, self.getClassName())) {
                            managerHit = true;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure in the manager query counts as not enabled for this source only; the
            // settings result still applies.
            managerHit = false;
        }
        boolean enabled = settingsHit || managerHit;
        // Logs only when the result changes from the cached value, so repeated polling does not
        // flood the log.
        if (!Boolean.valueOf(enabled).equals(accessibilityOn)) {
            accessibilityOn = enabled;
            Log.i("TSON/Store",
                    "无障碍探测: " + (enabled ? "已启用" : "未启用")
                    + " (settingsHit=" + settingsHit + " amHit=" + managerHit + " amEnabled="
                    + (manager != null ? Boolean.valueOf(manager.isEnabled()) : null) + " raw=" + raw + ")");
        }
        return enabled;
    }

    public static boolean hasUsageStatsPermission(@NotNull Context context) {
        Object service = context.getSystemService("appops");
        AppOpsManager manager = service instanceof AppOpsManager ? (AppOpsManager) service : null;
        if (manager != null) {
            int uid = android.os.Process.myUid();
            String packageName = context.getPackageName();
            // From Android Q the check goes through AppOpsCompat; earlier versions use
            // checkOpNoThrow with the string op name.
            int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? AppOpsCompat.checkUsageStatsOp(manager, uid, packageName)
                    : manager.checkOpNoThrow("android:get_usage_stats", uid, packageName);
            // 0 = MODE_ALLOWED
            return mode == AppOpsManager.MODE_ALLOWED;
        }
        return false;
    }

    /** 取不到 PowerManager 或查询异常时按"已忽略"处理 */
    public static boolean isIgnoringBatteryOptimizations(@NotNull Context context) {
        Object service = context.getSystemService("power");
        PowerManager manager = service instanceof PowerManager ? (PowerManager) service : null;
        // With no PowerManager, or if the query throws, the app is reported as already ignoring
        // battery optimizations.
        if (manager == null) return true;
        try {
            return manager.isIgnoringBatteryOptimizations(context.getPackageName());
        } catch (Throwable e) {
            return true;
        }
    }

    // ---- 事件日志（最新在前，最多 40 条） ----

    public static void logEvent(@NotNull String tag, @NotNull String message) {
        Log.i("TSON/Store", "[" + tag + "] " + message);
        @Nullable String stored = prefs().getString("events", "");
        String old = stored != null ? stored : "";
        // The prefix is the current millisecond time modulo 100000, so it wraps every 100 seconds.
        // For example, 1234567 ms gives 34567.
        List latest = DiagnosticsHelper.singletonList(System.currentTimeMillis() % 100000L + " " + tag + " " + message);
        List<Object> kept = new ArrayList<>();
        // Blank lines are dropped, so an empty stored string yields no old entries.
        for (Object line : StringUtils.split(old, new String[]{"\n"})) {
            if (!StringUtils.isBlank((String) line)) kept.add(line);
        }
        // The new entry goes first and only 40 entries are kept, so the oldest line drops off when
        // the 41st arrives.
        List merged = CollectionUtils.take(CollectionUtils.plus(latest, kept), 40);
        prefs().edit().putString("events", CollectionUtils.joinToString(merged, "\n", null, null, null, 62)).apply();
    }

    public static List getEvents() {
        @Nullable String stored = prefs().getString("events", "");
        // Blank lines are filtered out, so an empty stored log returns an empty list.
        if (stored != null) {
            List<Object> lines = new ArrayList<>();
            for (Object line : StringUtils.split(stored, new String[]{"\n"})) {
                if (!StringUtils.isBlank((String) line)) lines.add(line);
            }
            return lines;
        }
        return java.util.Collections.emptyList();
    }

    // ---- 出题日志 ----

    public static ArrayList<QuizLogEntry> getQuizLogs() throws JSONException {
        JSONArray array;
        try {
            @Nullable String raw = prefs().getString("quiz_logs", "[]");
            // A stored string that is not a JSON array gives an empty list instead of an error.
            array = new JSONArray(raw != null ? raw : "[]");
        } catch (Throwable e) {
            array = new JSONArray();
        }
        ArrayList<QuizLogEntry> list = new ArrayList<>(array.length());
        for (int index = 0; index < array.length(); index++) {
            // Unlike getTamperLog, an element that is not a JSON object throws JSONException out
            // of this method.
            JSONObject item = array.getJSONObject(index);
            // Missing fields fall back to zero, empty strings or false rather than failing.
            list.add(new QuizLogEntry(item.optLong("ts", 0L), item.optString("pkg", ""),
                    item.optString("label", ""), item.optString("stem", ""),
                    item.optString("chosen", ""), item.optString("ans", ""), item.optBoolean("ok", false)));
        }
        return list;
    }

    public static void clearQuizLogs() {
        prefs().edit().putString("quiz_logs", "[]").apply();
    }

    // ---- 篡改日志 ----

    /** 解析失败的条目直接跳过 */
    public static ArrayList<TamperEvent> getTamperLog() {
        JSONArray array;
        try {
            @Nullable String raw = prefs().getString("tamper_log", "[]");
            array = new JSONArray(raw != null ? raw : "[]");
        } catch (Throwable e) {
            array = new JSONArray();
        }
        ArrayList<TamperEvent> list = new ArrayList<>();
        for (int index = 0; index < array.length(); index++) {
            JSONObject item;
            try {
                // An element that is not an object is skipped, and the remaining entries are still
                // returned.
                item = array.getJSONObject(index);
            } catch (Throwable e) {
                item = null;
            }
            if (item != null) {
                list.add(new TamperEvent(item.optLong("ts", 0L), item.optString("kind", "UNKNOWN"),
                        item.optString("detail", "")));
            }
        }
        return list;
    }

    public static void resetTamperSeen() {
        prefs().edit().putInt("tamper_seen", 0).apply();
    }

    public static void clearTamperLog() {
        // Clearing the log also zeroes tamper_seen, so the seen counter cannot exceed the
        // now-empty log.
        prefs().edit().putString("tamper_log", "[]").putInt("tamper_seen", 0).apply();
    }

    // ---- App 规则（含间隔） ----

    /** 解析失败时记日志并按空列表处理 */
    public static List getApps() {
        SharedPreferences p = prefs();
        @Nullable String raw = p.getString("apps", "[]");
        try {
            JSONArray array = new JSONArray(raw != null ? raw : "[]");
            ArrayList<AppRule> list = new ArrayList<>(array.length());
            for (int index = 0; index < array.length(); index++) {
                JSONObject item = array.getJSONObject(index);
                // pkg is required: one entry without it throws, and the catch below turns the
                // whole list into an empty one.
                String pkg = item.getString("pkg");
                // label defaults to the package name, and intervalMin defaults to 15 minutes.
                String label = item.optString("label", item.getString("pkg"));
                int intervalMin = item.optInt("intervalMin", 15);
                list.add(new AppRule(intervalMin, pkg, label));
            }
            return list;
        } catch (Throwable e) {
            Log.e("TSON/Store", "app 列表解析失败，按空处理：" + e.getMessage());
            return java.util.Collections.emptyList();
        }
    }

    public static @Nullable AppRule findApp(@NotNull String pkg) {
        // Re-parses the stored JSON on every call and returns the first rule with a matching
        // package.
        for (Object item : getApps()) {
            AppRule rule = (AppRule) item;
            if (rule.pkg.equals(pkg)) return rule;
        }
        return null;
    }

    /** 连对达到 streak_bonus_after 后，间隔按 streak_bonus_pct% 放大，夹在基础值与 3 倍之间 */
    public static int getEffectiveIntervalMin(@NotNull AppRule rule) {
        int base = rule.intervalMin;
        // Example: base 15 with pct 150 gives (int) 22.5 = 22, within 15..45. With the bonus off,
        // or correct_streak below streak_bonus_after, the base is returned unchanged.
        return prefs().getBoolean("streak_bonus_on", true)
                && prefs().getInt("correct_streak", 0) >= prefs().getInt("streak_bonus_after", 3)
                ? AppIntegrityGuard.coerceInRange((int) (prefs().getInt("streak_bonus_pct", 150) / 100.0 * base), base, base * 3) : base;
    }

    public static void setCorrectStreak(int n) {
        // Negative values are stored as 0.
        prefs().edit().putInt("correct_streak", n < 0 ? 0 : n).apply();
    }

    public static void setStreakBonusAfter(int n) {
        // Clamped so the bonus needs between 1 and 10 correct answers in a row.
        prefs().edit().putInt("streak_bonus_after", AppIntegrityGuard.coerceInRange(n, 1, 10)).apply();
    }

    public static void setStreakBonusOn(boolean on) {
        prefs().edit().putBoolean("streak_bonus_on", on).apply();
    }

    // ---- PIN ----

    /** 空白 PIN 清空哈希；任何改动都作废已有恢复码 */
    public static void setPin(@NotNull String pin) throws IOException, NoSuchAlgorithmException {
        // A non-blank PIN is hashed as given, without trimming, so surrounding spaces become part
        // of it.
        String hash = StringUtils.isBlank(pin) ? "" : hashPin(pin);
        prefs().edit().putString("pin_hash", hash).apply();
        // The recovery hash is removed on every call, including when the PIN is cleared.
        prefs().edit().remove("recovery_hash").apply();
    }

    /** 已设 PIN 时生成 12 位恢复码，只保存其哈希，返回 4 位一组、以 - 连接的原文；未设 PIN 返回空串 */
    public static @NotNull String generateRecoveryCode() throws IOException, NoSuchAlgorithmException {
        @Nullable String pinHash = prefs().getString("pin_hash", "");
        if ((pinHash == null ? "" : pinHash).length() > 0) {
            // SecureRandom picks from a 31-character alphabet that leaves out I, L, O, 0 and 1.
            Random random = new SecureRandom();
            char[] chars = new char[12];
            for (int index = 0; index < 12; index++) {
                chars[index] = "ABCDEFGHJKMNPQRSTUVWXYZ23456789".charAt(random.nextInt(31));
            }
            String code = new String(chars);
            // Only the salted hash is stored. Checking a code means hashing the 12 characters
            // without the dashes and comparing against recovery_hash.
            String codeHash = hashPin(code);
            prefs().edit().putString("recovery_hash", codeHash).apply();
            logEvent("PIN", "生成了恢复码（原文不落盘）");
            int length = code.length();
            // Splits the 12 characters into three groups of 4, giving the form XXXX-XXXX-XXXX.
            List<String> groups = new ArrayList<>(length / 4 + (length % 4 == 0 ? 0 : 1));
            for (int start = 0; start < length; start += 4) {
                groups.add(code.substring(start, Math.min(start + 4, length)));
            }
            return CollectionUtils.joinToString(groups, "-", null, null, null, 62);
        }
        return "";
    }

    // ---- AI ----

    public static @NotNull AiConfig getAiConfig() {
        // Defaults apply both when a key is missing and when the stored value is null; AI is off
        // unless ai_enabled was set.
        @Nullable String baseUrl = prefs().getString("ai_base_url", "https://api.deepseek.com/v1");
        @Nullable String model = prefs().getString("ai_model", "deepseek-chat");
        @Nullable String apiKey = prefs().getString("ai_api_key", "");
        return new AiConfig(prefs().getBoolean("ai_enabled", false),
                baseUrl == null ? "https://api.deepseek.com/v1" : baseUrl,
                model != null ? model : "deepseek-chat",
                apiKey == null ? "" : apiKey,
                prefs().getBoolean("ai_for_math", false));
    }

    // ---- 退出记录去重（已记过的时间戳） ----

    public static Set getExitSeen() {
        @Nullable String stored = prefs().getString("exit_seen", "");
        if (stored != null) {
            List<Long> seen = new ArrayList<>();
            // Comma-separated timestamps; parts that do not parse as long are dropped, and
            // duplicates collapse in the returned set.
            for (Object part : StringUtils.split(stored, new String[]{","})) {
                Long value = NumberParsing.toLongOrNull((String) part);
                if (value != null) seen.add(value);
            }
            return CollectionUtils.toSet(seen);
        }
        return java.util.Collections.emptySet();
    }

    // ---- 临时放行 ----

    public static void grantTempPass(int minutes) {
        // minutes * 60000L is computed in long, so large minute counts do not overflow int. A new
        // grant replaces any earlier expiry instead of extending it.
        long until = minutes * 60000L + System.currentTimeMillis();
        prefs().edit().putLong("temp_pass_until", until).apply();
        logEvent("UNLOCK", "临时放行 " + minutes + " 分钟");
    }

    // ---- 配置导出 / 重置 ----

    /** 导出 exportKeys 中已存的策略项（JSON，缩进 2） */
    public static @NotNull String exportConfig(@NotNull String appVersion) {
        try {
            Map<String, ?> all = prefs().getAll();
            JSONObject policy = new JSONObject();
            for (String key : exportKeys) {
                Object value = all.get(key);
                // Only String, Integer, Long and Boolean values are exported; other types such as
                // Float or string sets, and keys never written, are left out.
                if (value instanceof String) {
                    policy.put(key, value);
                } else if (value instanceof Integer) {
                    policy.put(key, ((Number) value).intValue());
                } else if (value instanceof Long) {
                    policy.put(key, ((Number) value).longValue());
                } else if (value instanceof Boolean) {
                    policy.put(key, ((Boolean) value).booleanValue());
                }
            }
            // The policy is wrapped with a schema tag and metadata and printed with an indent of
            // 2.
            return new JSONObject().put("schema", "tson/config@1").put("app", "答时").put("appVersion", appVersion)
                    .put("exportedAt", System.currentTimeMillis()).put("policy", policy).toString(2);
        } catch (Throwable t) {
            // Rethrows checked exceptions such as JSONException without declaring them.
            throw sneakyThrow(t);
        }
    }

    public static void resetAll() {
        // apply writes asynchronously. pendingUsedMs, lastFlushAt and accessibilityOn are left
        // unchanged, unlike in wipeLocalData.
        prefs().edit().clear().apply();
        lockUntil = 0L;
        wrongStreak = 0;
        pendingPkg = "";
        Log.i("TSON/Store", "配置与日志已全部重置");
    }

    /** 同步清空配置并重置内存状态；其余清理步骤各自失败不影响后续步骤 */
    public static void wipeLocalData(@NotNull Context context) {
        // commit writes synchronously, so the cleared file is on disk before the other cleanup
        // steps run.
        prefs().edit().clear().commit();
        lockUntil = 0L;
        wrongStreak = 0;
        pendingPkg = "";
        pendingUsedMs = 0L;
        lastFlushAt = 0L;
        accessibilityOn = null;
        try {
            // Each cleanup step has its own try, so a failure in one does not stop the following
            // steps or the final log line.
            WordPackManager.init(context);
        } catch (Throwable e) {}
        try {
            Context held = QuizPool.appContext;
            QuizPool.clearPool();
        } catch (Throwable e) {}
        try {
            // Deletes the cached word-pack import file if present; the delete result is ignored.
            new File(context.getCacheDir(), "wordpack-import.json").delete();
        } catch (Throwable e) {}
        Log.i("TSON/Store", "本机数据已全部删除");
    }

    /** 不声明即抛出受检异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, and T is inferred as RuntimeException at
        // the call site, so the original exception propagates without a throws clause. The return
        // type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
