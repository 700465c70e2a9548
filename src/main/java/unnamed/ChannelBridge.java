/*
 * Routes method-channel calls from the Flutter side to native settings storage, background
 * services and system screens, and unwraps the JSON replies to key events. onMethodCall switches
 * on the method name: most setters write into ControlStore.prefs() and then answer with
 * activity.collectStatus(), so the caller gets the updated state back in the same reply. Slow work
 * such as the update check, downloads, AI tests and pool refills is handed to a thread or callback
 * that keeps the MethodResult and answers later. Changes that can lift a block send a release
 * broadcast through the activity, and changes to the on/off flag or the app rules call
 * syncWatcherService. The owner field decides which interface works: onMethodCall needs a
 * MainActivity, while onReply needs a ChannelBridge whose own owner is a ReplyReceiver.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.galvatra.child.control.ForegroundWatcherService;
import com.galvatra.kids.MainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelBridge implements ReplyHandler, MethodCallHandler {
    /**
     * Untyped so that one class can serve both roles. Each method casts it to the type it needs,
     * so an instance only works for the interface matching what it was built around.
     */
    public final Object owner;

    public ChannelBridge(Object owner) {
        this.owner = owner;
    }

    @Override
    public void onReply(Object obj) {
        // The reply target sits two levels away: this bridge's owner is another bridge, and that
        // bridge's owner receives the result. Any other shape throws ClassCastException here,
        // before the reply is read.
        ChannelBridge bridge = (ChannelBridge) owner;
        // Stays false for a null reply and for a reply whose "handled" value can't be read as a
        // boolean, so onResponse is reached exactly once in every case.
        boolean handled = false;
        if (obj != null) {
            try {
                // getBoolean throws when the key is missing or not a boolean. The exception is
                // caught and logged, and the flag keeps its false default instead of breaking the
                // reply path.
                handled = ((JSONObject) obj).getBoolean("handled");
            } catch (JSONException exc) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + exc);
            }
        }
        ((ReplyReceiver) bridge.owner).onResponse(handled);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, final MethodResult result) throws IOException, NoSuchAlgorithmException, JSONException {
        // The cast happens before the method name is read, so a bridge built around a non-activity
        // owner fails for every call, even ones that are not implemented.
        final MainActivity activity = (MainActivity) owner;
        String method = methodCall.method;
        // Every branch either answers result itself (success, error or notImplemented) or passes
        // result to code that answers later, and then returns. A branch that did neither would
        // leave the Dart caller waiting.
        switch (method) {
            case "getState":
                result.success(activity.collectStatus());
                return;
            case "setEnabled":
                Boolean enabled = (Boolean) methodCall.argument("enabled");
                // A missing "enabled" argument counts as true, so a bare setEnabled call switches
                // control on rather than off.
                boolean flag = enabled != null ? enabled : true;
                ControlStore.prefs().edit().putBoolean("enabled", flag).apply();
                // This runs after apply(), whose in-memory update is immediate, so the watcher
                // sync sees the new flag.
                activity.syncWatcherService();
                result.success(activity.collectStatus());
                return;

            case "setDifficulty":
                String mode = (String) methodCall.argument("mode");
                if (mode != null) {
                    // A null mode leaves the stored mode untouched. Any non-null mode passes the
                    // negation of the comparison with "manual", so an unknown string is treated
                    // like a non-manual mode.
                    ControlStore.setDifficultyMode(!DiagnosticsHelper.areEqual(mode, "manual"));
                }
                Number level = (Number) methodCall.argument("level");
                if (level != null) {
                    int difficulty = level.intValue();
                    // The level goes through coerceInRange with bounds 1 and 3 before it is
                    // stored; a missing level leaves the old difficulty in place.
                    ControlStore.prefs().edit().putInt("difficulty", AppIntegrityGuard.coerceInRange(difficulty, 1, 3)).apply();
                }
                result.success(activity.collectStatus());
                return;
            case "setWordUnit":
                String unit = (String) methodCall.argument("unit");
                if (unit == null) {
                    // A missing unit is stored as an empty string, so the key always exists after
                    // this call.
                    unit = "";
                }
                ControlStore.prefs().edit().putString("word_unit", unit).apply();
                result.success(activity.collectStatus());
                return;
            case "setDailyLimit":
                // The snapshot is taken before the write, because the release below depends on
                // moving away from a stored limit of -2.
                boolean wasBanned = ControlStore.getDailyLimitMin() == -2;
                Number mins = (Number) methodCall.argument("minutes");
                // A missing minutes argument writes 0 instead of keeping the old limit.
                ControlStore.setDailyLimitMin((mins != null ? mins : Integer.valueOf(0)).intValue());
                // The exhausted flag is cleared only when both the raw preference (read with
                // default -2) and the getter report 0 after the write.
                if (ControlStore.prefs().getInt("daily_limit_min", -2) == 0 && ControlStore.getDailyLimitMin() == 0) {
                    ControlStore.setDailyExhausted(false);
                }
                // Fires only on a transition: -2 to 60 clears the exhausted flag and sends a
                // release broadcast, while 60 to 30, or staying at -2, does neither.
                if (wasBanned && ControlStore.getDailyLimitMin() != -2) {
                    ControlStore.setDailyExhausted(false);
                    activity.sendReleaseBroadcast();
                }
                result.success(activity.collectStatus());
                return;
            case "setSchedule":
                // Same snapshot as setDailyLimit, taken before any schedule field is written so
                // the transition check below compares before and after.
                boolean bannedBeforeSchedule = ControlStore.getDailyLimitMin() == -2;
                Number wd = (Number) methodCall.argument("weekdayLimitMin");
                if (wd != null) {
                    // The weekday limit is written through the daily-limit setter, so weekday and
                    // daily limits share one stored value.
                    ControlStore.setDailyLimitMin(wd.intValue());
                }
                Number wend = (Number) methodCall.argument("weekendLimitMin");
                if (wend != null) {
                    int limitMin = wend.intValue();
                    // -2 and -1 are kept as they are, and any other value is clamped to 0..1440.
                    // For example, -5 is stored as 0, 2000 as 1440 and 90 as 90.
                    ControlStore.prefs().edit().putInt("weekend_limit_min", limitMin == -2 ? -2 : limitMin == -1 ? -1 : limitMin < 0 ? 0 : limitMin > 1440 ? 1440 : limitMin).apply();
                }
                Number wfrom = (Number) methodCall.argument("weekdayFromMin");
                // Each of the four window bounds is written only when its argument is present, so
                // a partial call keeps the other stored bounds. Present values go through
                // coerceInRange with bounds 0 and 1440.
                if (wfrom != null) {
                    int fromMin = wfrom.intValue();
                    ControlStore.prefs().edit().putInt("weekday_from_min", AppIntegrityGuard.coerceInRange(fromMin, 0, 1440)).apply();
                }
                Number wdto = (Number) methodCall.argument("weekdayToMin");
                if (wdto != null) {
                    int toMin = wdto.intValue();
                    ControlStore.prefs().edit().putInt("weekday_to_min", AppIntegrityGuard.coerceInRange(toMin, 0, 1440)).apply();
                }
                Number wkfrom = (Number) methodCall.argument("weekendFromMin");
                if (wkfrom != null) {
                    int fromMin = wkfrom.intValue();
                    ControlStore.prefs().edit().putInt("weekend_from_min", AppIntegrityGuard.coerceInRange(fromMin, 0, 1440)).apply();
                }
                Number wkto = (Number) methodCall.argument("weekendToMin");
                if (wkto != null) {
                    int toMin = wkto.intValue();
                    ControlStore.prefs().edit().putInt("weekend_to_min", AppIntegrityGuard.coerceInRange(toMin, 0, 1440)).apply();
                }
                // Unlike setDailyLimit, only the getter is checked here, with no second read of
                // the raw preference.
                if (ControlStore.getDailyLimitMin() == 0) {
                    ControlStore.setDailyExhausted(false);
                }
                // Same rule as setDailyLimit: only moving the limit away from -2 clears the
                // exhausted flag and sends the release broadcast.
                if (bannedBeforeSchedule && ControlStore.getDailyLimitMin() != -2) {
                    ControlStore.setDailyExhausted(false);
                    activity.sendReleaseBroadcast();
                }
                result.success(activity.collectStatus());
                return;
            case "setApps":
                // A missing list becomes empty, and the save below then overwrites the stored
                // rules with an empty array. Each element must be a Map, or the cast in the loop
                // throws.
                Iterable list = (List) methodCall.argument("apps");
                if (list == null) {
                    list = EmptyReadOnlyList.INSTANCE;
                }
                List entries = new ArrayList();
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    Map map = (Map) it.next();
                    Object pkg = map.get("pkg");
                    // A non-String or missing pkg skips the entry. A missing label falls back to
                    // the package name, and a non-numeric interval falls back to 15. For example,
                    // {pkg: "a.b"} becomes AppRule(15, "a.b", "a.b").
                    String pkgName = pkg instanceof String ? (String) pkg : null;
                    AppRule entry = null;
                    if (pkgName != null) {
                        Object label = map.get("label");
                        String labelText = label instanceof String ? (String) label : null;
                        if (labelText == null) {
                            labelText = pkgName;
                        }
                        Object interval = map.get("intervalMin");
                        Number num = interval instanceof Number ? (Number) interval : null;
                        entry = new AppRule(num != null ? num.intValue() : 15, pkgName, labelText);
                    }
                    if (entry != null) {
                        entries.add(entry);
                    }
                }
                // The filtered rules are written back as one JSON array of {pkg, label,
                // intervalMin} objects under "apps", replacing the previous list rather than
                // merging with it.
                JSONArray rules = new JSONArray();
                Iterator ruleIterator = entries.iterator();
                while (ruleIterator.hasNext()) {
                    AppRule saved = (AppRule) ruleIterator.next();
                    JSONObject rule = new JSONObject().put("pkg", saved.pkg);
                    rules.put(rule.put("label", saved.label).put("intervalMin", saved.intervalMin));
                }
                ControlStore.prefs().edit().putString("apps", rules.toString()).apply();
                // The watcher is synced after the new rule list is stored, so it picks up the
                // current app set.
                activity.syncWatcherService();
                result.success(activity.collectStatus());
                return;
            case "setStudy":
                Number grade = (Number) methodCall.argument("grade");
                // Missing arguments fall back to grade 6, subject "math" and book "renjiao", and
                // these overwrite whatever was stored.
                int gradeValue = (grade != null ? grade : Integer.valueOf(6)).intValue();
                ControlStore.prefs().edit().putInt("grade", gradeValue).apply();
                String subject = (String) methodCall.argument("subject");
                String subjectValue = subject == null ? "math" : subject;
                ControlStore.prefs().edit().putString("subject", subjectValue).apply();
                String book = (String) methodCall.argument("book");
                String book2 = book == null ? "renjiao" : book;
                // The branch uses the subject read back through getSubject after the write.
                // English stores the book under book_english, Chinese stores no book, and any
                // other value, for example "physics", stores it under book_math.
                String subject2 = ControlStore.getSubject();
                if (subject2.equals("english")) {
                    ControlStore.prefs().edit().putString("book_english", book2).apply();
                } else if (!subject2.equals("chinese")) {
                    ControlStore.prefs().edit().putString("book_math", book2).apply();
                }
                String region = (String) methodCall.argument("region");
                // The region is written only when supplied, so an older region survives a call
                // that omits it.
                if (region != null) {
                    ControlStore.prefs().edit().putString("region", region).apply();
                }
                result.success(activity.collectStatus());
                return;
            case "setEdition":
                String math = (String) methodCall.argument("math");
                // Each edition and the region are written only when their argument is present.
                // There is no subject check, so math and English books can be set in one call.
                if (math != null) {
                    ControlStore.prefs().edit().putString("book_math", math).apply();
                }
                String english = (String) methodCall.argument("english");
                if (english != null) {
                    ControlStore.prefs().edit().putString("book_english", english).apply();
                }
                String region2 = (String) methodCall.argument("region");
                if (region2 != null) {
                    ControlStore.prefs().edit().putString("region", region2).apply();
                }
                result.success(activity.collectStatus());
                return;
            case "setAi":
                Boolean enabled2 = (Boolean) methodCall.argument("enabled");
                // Every AI field is optional, and absent keys keep their stored values. The string
                // fields go through StringUtils.trim before storage.
                if (enabled2 != null) {
                    ControlStore.prefs().edit().putBoolean("ai_enabled", enabled2.booleanValue()).apply();
                }
                String baseUrl = (String) methodCall.argument("baseUrl");
                if (baseUrl != null) {
                    ControlStore.prefs().edit().putString("ai_base_url", StringUtils.trim(baseUrl).toString()).apply();
                }
                String model = (String) methodCall.argument("model");
                if (model != null) {
                    ControlStore.prefs().edit().putString("ai_model", StringUtils.trim(model).toString()).apply();
                }
                String apiKey = (String) methodCall.argument("apiKey");
                if (apiKey != null) {
                    ControlStore.prefs().edit().putString("ai_api_key", StringUtils.trim(apiKey).toString()).apply();
                }
                Boolean mathToo = (Boolean) methodCall.argument("forMath");
                if (mathToo != null) {
                    ControlStore.prefs().edit().putBoolean("ai_for_math", mathToo.booleanValue()).apply();
                }
                result.success(activity.collectStatus());
                return;
            case "aiPresets":
                // Answered at once with the provider presets; nothing is read from or written to
                // the store.
                result.success(AiQuestionGenerator.buildProviderPresets());
                return;
            case "testAi":
                // The configuration is read from the store at call time, so new values must be
                // saved with setAi before testAi will use them. The task object holds result and
                // answers it.
                AiConfig config = ControlStore.getAiConfig();
                AiQuestionGenerator.testConnection(config, new AiTestTask(activity, result));
                return;
            case "updateCheck":
                // The handler returns without answering. The runnable, built with tag 1, owns
                // result and must answer it from the new thread.
                Thread thread = new Thread(new TaskRunnable(1, activity, result));
                thread.start();
                return;
            case "downloadWordPack":
                Number packGrade = (Number) methodCall.argument("grade");
                // Grade falls back to 6, as in setStudy. The downloader thread owns the answer.
                int packGradeValue = (packGrade != null ? packGrade : Integer.valueOf(6)).intValue();
                Thread thread2 = new Thread(new WordPackDownloader(packGradeValue, activity, result));
                thread2.start();
                return;
            case "startWatcher":
                activity.syncWatcherService();
                // Answers true whatever the sync does, so this confirms the request only, not that
                // the watcher is running.
                result.success(true);
                return;
            case "getLogs":
                // Each stored log entry is flattened into a map with seven keys. The fields ans
                // and ok are sent as "answer" and "correct".
                List logs = ControlStore.getQuizLogs();
                List out = new ArrayList(CollectionUtils.sizeOrDefault(logs));
                Iterator logIterator = logs.iterator();
                while (logIterator.hasNext()) {
                    QuizLogEntry rec = (QuizLogEntry) logIterator.next();
                    Pair[] pairArr = new Pair[7];
                    pairArr[0] = AppIntegrityGuard.createTaggedValue("ts", rec.ts);
                    pairArr[1] = AppIntegrityGuard.createTaggedValue("pkg", rec.pkg);
                    pairArr[2] = AppIntegrityGuard.createTaggedValue("label", rec.label);
                    pairArr[3] = AppIntegrityGuard.createTaggedValue("stem", rec.stem);
                    pairArr[4] = AppIntegrityGuard.createTaggedValue("chosen", rec.chosen);
                    pairArr[5] = AppIntegrityGuard.createTaggedValue("answer", rec.ans);
                    pairArr[6] = AppIntegrityGuard.createTaggedValue("correct", rec.ok);
                    out.add(MapBuilder.build(pairArr));
                }
                result.success(out);
                return;
            case "previewQuestion":
                // The preview uses the currently stored subject, difficulty, grade and matching
                // book. Nothing is written, so repeated previews don't change settings.
                QuizQuestion q = QuestionGenerator.fetchQuestion(ControlStore.getSubject(), ControlStore.getDifficulty(), ControlStore.getGrade(), ControlStore.getBookForSubject(ControlStore.getSubject()), null, 76);
                Pair[] pairArr2 = new Pair[7];
                pairArr2[0] = AppIntegrityGuard.createTaggedValue("stem", q.getStem());
                pairArr2[1] = AppIntegrityGuard.createTaggedValue("options", q.options);
                pairArr2[2] = AppIntegrityGuard.createTaggedValue("topic", q.getTopic());
                pairArr2[3] = AppIntegrityGuard.createTaggedValue("difficulty", q.getDifficulty());
                pairArr2[4] = AppIntegrityGuard.createTaggedValue("answerIndex", q.answerIndex);
                // When the lookup yields null the answer text becomes an empty string. figureKind
                // is likewise empty when the question has no figure.
                String answer = (String) CollectionUtils.getOrNull(q.options, q.answerIndex);
                pairArr2[5] = AppIntegrityGuard.createTaggedValue("answer", answer != null ? answer : "");
                Figure figure = q.getFigure();
                pairArr2[6] = AppIntegrityGuard.createTaggedValue("figureKind", figure != null ? figure.type : "");
                result.success(MapBuilder.build(pairArr2));
                return;
            case "wordPacks":
                result.success(WordPackManager.listPackSummaries());
                return;
            case "removeWordPack":
                String id = (String) methodCall.argument("id");
                // A missing id is passed as an empty string, and the delete result is sent back as
                // the answer.
                result.success(WordPackManager.deletePack(id != null ? id : ""));
                return;
            case "setPin":
                String pin = (String) methodCall.argument("pin");
                if (pin == null) {
                    // A missing pin becomes an empty string and is stored without the four-digit
                    // check that resetPinWithRecovery applies.
                    pin = "";
                }
                ControlStore.setPin(pin);
                result.success(activity.collectStatus());
                return;
            case "verifyPin":
                // A FOREIGN installer source refuses entry and logs a SECURITY event, without ever
                // looking at the supplied pin.
                if (AppIntegrityGuard.resolveSignatureSource(activity) == InstallerSource.FOREIGN) {
                    ControlStore.logEvent("SECURITY", "非官方安装包尝试进入家长区，已拒绝");
                    result.success(false);
                    return;
                }
                String pin2 = (String) methodCall.argument("pin");
                if (pin2 == null) {
                    pin2 = "";
                }
                // The answer is whatever checkPin returns for the supplied pin, with a missing pin
                // checked as an empty string.
                result.success(ControlStore.checkPin(pin2));
                return;
            case "createRecoveryCode":
                // The newly generated recovery code is returned directly to the caller.
                result.success(ControlStore.generateRecoveryCode());
                return;
            case "resetPinWithRecovery":
                String code = (String) methodCall.argument("code");
                if (code == null) {
                    code = "";
                }
                String newPin = (String) methodCall.argument("pin");
                if (newPin == null) {
                    newPin = "";
                }
                boolean matched = false;
                // The new pin must be exactly four characters, each in '0'..'9'; ':' is the
                // character right after '9'. For example, "12a4" stops the scan at 'a' and the
                // answer is false.
                if (newPin.length() == 4) {
                    int i = 0;
                    while (true) {
                        if (i < newPin.length()) {
                            if ('0' > newPin.charAt(i) || newPin.charAt(i) >= ':') {
                                break;
                            }
                            i++;
                        } else {
                            // A blank stored hash means no recovery code was saved, so no code can
                            // match.
                            String stored = ControlStore.prefs().getString("recovery_hash", "");
                            if (stored == null) {
                                stored = "";
                            }
                            boolean eq = false;
                            if (!StringUtils.isBlank(stored)) {
                                // Compare the stored hash with the hash of the code stripped of dashes and whitespace
                                byte[] ascii = stored.getBytes(StandardCharsets.UTF_8);
                                Appendable sb = new StringBuilder();
                                // Dashes and whitespace are removed, and the result is uppercased
                                // with the ROOT locale before hashing. For example, "ab12-cd 34"
                                // is hashed as "AB12CD34".
                                for (int j = 0; j < code.length(); j++) {
                                    char c = code.charAt(j);
                                    if (c != '-' && !IoUtils.isWhitespace(c)) {
                                        sb.append(c);
                                    }
                                }
                                String upper = sb.toString().toUpperCase(Locale.ROOT);
                                byte[] hash = ControlStore.hashPin(upper).getBytes(StandardCharsets.UTF_8);
                                // MessageDigest.isEqual compares the whole byte arrays rather than
                                // stopping at the first difference.
                                eq = MessageDigest.isEqual(ascii, hash);
                            }
                            if (eq) {
                                // The pin is replaced and the event logged only after a match; on
                                // a mismatch the old pin stays.
                                ControlStore.setPin(newPin);
                                ControlStore.logEvent("PIN", "用恢复码重设了家长密码");
                                matched = true;
                            }
                            // The loop is only the digit scan: after one hash comparison this
                            // break leaves it.
                            break;
                        }
                    }
                }
                result.success(matched);
                return;
            case "disableAll":
                // Writes the off flag, tells listeners to release any block, then stops the
                // watcher service; other settings stay stored.
                ControlStore.prefs().edit().putBoolean("enabled", false).apply();
                activity.sendReleaseBroadcast();
                activity.stopService(new Intent(activity, ForegroundWatcherService.class));
                result.success(activity.collectStatus());
                return;
            case "resetAll":
                // Unlike disableAll and clearAllData, this branch sends no release broadcast
                // before stopping the service.
                ControlStore.resetAll();
                activity.stopService(new Intent(activity, ForegroundWatcherService.class));
                result.success(activity.collectStatus());
                return;
            case "clearAllData":
                // Local data is wiped first, then the release broadcast and service stop follow,
                // as in disableAll.
                ControlStore.wipeLocalData(activity);
                activity.sendReleaseBroadcast();
                activity.stopService(new Intent(activity, ForegroundWatcherService.class));
                result.success(activity.collectStatus());
                return;
            case "clearLogs":
                ControlStore.clearQuizLogs();
                result.success(activity.collectStatus());
                return;
            case "grantTempPass":
                Number minutes = (Number) methodCall.argument("minutes");
                // Defaults to 30 minutes. The release broadcast follows so any current block can
                // lift at once.
                int intValue9 = (minutes != null ? minutes : Integer.valueOf(30)).intValue();
                ControlStore.grantTempPass(intValue9);
                activity.sendReleaseBroadcast();
                result.success(activity.collectStatus());
                return;
            case "setPenalty":
                Number mode2 = (Number) methodCall.argument("mode");
                // Missing arguments are filled with defaults (mode 1, cooldown 2, wrong threshold
                // 3, lock 30), so omitted values overwrite the stored ones instead of keeping
                // them.
                ControlStore.setPenaltyMode((mode2 != null ? mode2 : Integer.valueOf(1)).intValue());
                Number cd = (Number) methodCall.argument("cooldownMin");
                ControlStore.setCooldownMin((cd != null ? cd : Integer.valueOf(2)).intValue());
                Number wrong = (Number) methodCall.argument("wrongThreshold");
                ControlStore.setWrongThreshold((wrong != null ? wrong : Integer.valueOf(3)).intValue());
                Number lock = (Number) methodCall.argument("lockMin");
                ControlStore.setLockMin((lock != null ? lock : Integer.valueOf(30)).intValue());
                result.success(activity.collectStatus());
                return;
            case "setStreakBonus":
                Boolean streakBonusOn = (Boolean) methodCall.argument("enabled");
                // Unlike setPenalty, each streak field is changed only when its argument is
                // present.
                if (streakBonusOn != null) {
                    ControlStore.setStreakBonusOn(streakBonusOn.booleanValue());
                }
                Number streakBonusAfter = (Number) methodCall.argument("after");
                if (streakBonusAfter != null) {
                    ControlStore.setStreakBonusAfter(streakBonusAfter.intValue());
                }
                Number pct = (Number) methodCall.argument("percent");
                if (pct != null) {
                    ControlStore.setStreakBonusPct(pct.intValue());
                }
                result.success(activity.collectStatus());
                return;
            case "resetStreak":
                ControlStore.resetCorrectStreak();
                result.success(activity.collectStatus());
                return;
            case "setBio":
                Boolean bioOn = (Boolean) methodCall.argument("enabled");
                // A missing argument turns biometrics off.
                ControlStore.setBioEnabled(bioOn != null ? bioOn.booleanValue() : false);
                result.success(activity.collectStatus());
                return;
            case "biometricUnlock":
                // The activity receives result and must answer it once its biometric flow ends.
                activity.requireBiometric(result);
                return;
            case "unlockNow":
                // The in-memory lock and the stored lock_until are cleared together, so neither
                // copy can keep the block alive.
                ControlStore.lockUntil = 0L;
                SharedPreferences.Editor editor = ControlStore.prefs().edit().putLong("lock_until", 0L);
                // When the daily budget is exhausted, the in-memory pending usage, the exhausted
                // key and the used time are reset on the same editor, so one apply() writes them
                // all.
                if (ControlStore.isDailyExhausted()) {
                    ControlStore.pendingUsedMs = 0L;
                    editor = editor.putString("daily_exhausted_key", "").putLong("daily_used_ms", 0L);
                }
                editor.apply();
                ControlStore.logEvent("UNLOCK", "家长手动解锁");
                // Any temporary pass is ended in a separate edit after the unlock event is logged.
                ControlStore.prefs().edit().putLong("temp_pass_until", 0L).apply();
                // The release broadcast comes after the stored state is cleared, so anything
                // reacting to it reads the unlocked values.
                activity.sendReleaseBroadcast();
                result.success(activity.collectStatus());
                return;
            case "exportDiagnostics":
                // Both exports hand result to the activity, which answers once its file flow ends.
                activity.createDiagnosticsFile(result);
                return;
            case "exportConfig":
                activity.createExportFile(result);
                return;
            case "importConfig":
                // Only one import may be open: a stored callback means the last picker hasn't
                // returned, so this call is answered with "busy".
                if (activity.pendingBackupCallback != null) {
                    result.error("busy", "上一次导入还没结束", null);
                    return;
                }
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("*/*");
                intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"application/json", "text/plain", "application/octet-stream"});
                // The callback is stored before the picker starts so the activity's result
                // handling can answer it. If the launch throws, it is cleared below so later
                // imports are not refused as busy.
                activity.pendingBackupCallback = result;
                Object startResult;
                try {
                    activity.startActivityForResult(intent, MainActivity.REQ_PICK_BACKUP);
                    startResult = Unit.INSTANCE;
                } catch (Throwable e) {
                    startResult = new Failure(e);
                }
                // getFailureCause is given either Unit or a Failure, and only a failed launch
                // reaches the error answer here.
                Throwable ex = FailureUtils.getFailureCause(startResult);
                if (ex != null) {
                    activity.pendingBackupCallback = null;
                    result.error("no_picker", "没有可用的文件选择器", ex.getMessage());
                    return;
                }
                // After a successful launch nothing is answered here; the stored callback answers
                // once a file is chosen or the picker closes.
                return;

            case "pickApk":
                activity.pickApkFile(result);
                return;
            case "updateDownload":
                String url = (String) methodCall.argument("url");
                if (url == null) url = "";
                String sha256 = (String) methodCall.argument("sha256");
                if (sha256 == null) sha256 = "";
                // A missing or blank URL is refused with "bad_args". The checksum may be empty and
                // is passed to the download task as is.
                if (StringUtils.isBlank(url)) {
                    result.error("bad_args", "下载地址为空", null);
                    return;
                }
                Thread t = new Thread(new DownloadTask(activity, url, sha256, result));
                t.start();
                return;
            case "updateInstall":
                String path = (String) methodCall.argument("path");
                // A missing path becomes File(""), which doesn't exist, so it is answered with the
                // "missing" error.
                File apk = new File(path != null ? path : "");
                if (!apk.exists()) {
                    result.error("missing", "安装包已不存在，请重新下载", null);
                    return;
                } else {
                    // The install result is sent back directly once the file is confirmed to
                    // exist.
                    result.success(DiagnosticsHelper.installApk(activity, apk));
                    return;
                }
            case "importWordPack":
                activity.pickImportFile(result);
                return;
            case "canInstallPackages":
                // Reports whether the system currently lets this app request package installs.
                result.success(activity.getPackageManager().canRequestPackageInstalls());
                return;
            case "openInstallPermission":
                result.success(DiagnosticsHelper.openUnknownSourcesSettings(activity));
                return;
            case "markTamperSeen":
                // Both tamper actions change the tamper records and return the refreshed status.
                ControlStore.resetTamperSeen();
                result.success(activity.collectStatus());
                return;
            case "clearTamper":
                ControlStore.clearTamperLog();
                result.success(activity.collectStatus());
                return;
            case "reportFlutterError":
                String msg = (String) methodCall.argument("message");
                if (msg == null) msg = "";
                String stack = (String) methodCall.argument("stack");
                if (stack == null) stack = "";
                // Message and stack are joined as "message: <msg>", a blank line, then the stack.
                // Any failure while writing is swallowed and true is returned anyway, so a report
                // never raises an error back to Flutter.
                try {
                    DiagnosticsHelper.writeCrashReport(DiagnosticsHelper.getCrashDir(activity),
                            "flutter", "message: " + msg + "\n\n" + stack);
                } catch (Throwable t2) {
                }
                result.success(true);
                return;
            case "clearPool":
                QuizPool.clearPool();
                result.success(activity.collectStatus());
                return;
            case "refillPool":
                String subject3 = (String) methodCall.argument("subject");
                // The subject defaults to "chinese" and the count to 12, passed through
                // coerceInRange with bounds 1 and 30. The book is picked for the stored subject,
                // which may differ from the requested one.
                if (subject3 == null) subject3 = "chinese";
                Number countArg = (Number) methodCall.argument("count");
                int count = AppIntegrityGuard.coerceInRange(countArg != null ? countArg.intValue() : 12, 1, 30);
                AiConfig aiCfg = ControlStore.getAiConfig();
                int grade3 = ControlStore.getGrade();
                int diff3 = ControlStore.getDifficulty();
                String book3 = ControlStore.getBookForSubject(ControlStore.getSubject());
                // The callback, built with tag 0, holds result and answers when generation
                // finishes.
                AiQuestionGenerator.startGeneration(grade3, diff3, count, aiCfg,
                        new RefillReplyCallback(0, activity, result), book3, subject3);
                return;

            case "getInstalledApps":
                final PackageManager pm = activity.getPackageManager();

                // Only apps with a launcher activity are listed. A failed query is logged and
                // answered with an empty list instead of an error.
                Intent queryIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                Object queryResult;
                try {
                    queryResult = pm.queryIntentActivities(queryIntent, PackageManager.MATCH_ALL);
                } catch (Throwable t3) {
                    queryResult = new Failure(t3);
                }

                Iterable sortedApps;
                Throwable queryError = FailureUtils.getFailureCause(queryResult);
                if (queryError == null) {
                    List<ResolveInfo> resolved = (List<ResolveInfo>) queryResult;
                    HashSet<String> seen = new HashSet<>();
                    List<InstalledAppInfo> apps = new ArrayList<>(resolved.size());
                    for (ResolveInfo ri : resolved) {
                        if (ri.activityInfo == null) continue;
                        String pkg = ri.activityInfo.packageName;
                        // Own package and null names are skipped, and seen.add returns false for
                        // repeats, so an app with several launcher activities appears once.
                        if (pkg == null || pkg.equals(activity.getPackageName()) || !seen.add(pkg)) continue;

                        Object appInfoResult;
                        try {
                            appInfoResult = pm.getApplicationInfo(pkg, 0);
                        } catch (Throwable t4) {
                            appInfoResult = new Failure(t4);
                        }
                        // Apps whose ApplicationInfo lookup fails are dropped. The label falls
                        // back to the package name and the icon to an empty string, so one bad
                        // icon doesn't remove the app.
                        ApplicationInfo appInfo = appInfoResult instanceof Failure ? null : (ApplicationInfo) appInfoResult;
                        if (appInfo == null) continue;

                        Object labelResult;
                        try {
                            labelResult = pm.getApplicationLabel(appInfo).toString();
                        } catch (Throwable t5) {
                            labelResult = new Failure(t5);
                        }
                        String label = (String) (labelResult instanceof Failure ? pkg : labelResult);

                        // The system flag is read from the FLAG_SYSTEM bit of the application
                        // flags.
                        boolean isSystem = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

                        Object iconResult;
                        try {
                            iconResult = AppIntegrityGuard.drawableToBase64Png(pm.getApplicationIcon(appInfo));
                        } catch (Throwable t6) {
                            iconResult = new Failure(t6);
                        }
                        String iconBase64 = iconResult instanceof Failure ? "" : (String) iconResult;

                        apps.add(new InstalledAppInfo(pkg, label, iconBase64, isSystem));
                    }
                    // Sorted by the two FieldSelector selectors in order. The second one breaks
                    // ties in the first.
                    sortedApps = CollectionUtils.sortedWith(apps,
                            new SelectorComparator(new ValueSelector[]{new FieldSelector(0), new FieldSelector(1)}));
                } else {
                    Log.e("TSON/AppList", "查询应用列表失败：" + queryError.getMessage());
                    sortedApps = EmptyReadOnlyList.INSTANCE;
                }

                // Each sorted app becomes a map with pkg, label, icon (Base64 text) and system
                // keys, in sorted order.
                List<Object> appMaps = new ArrayList<>(CollectionUtils.sizeOrDefault(sortedApps));
                for (Object appObj : sortedApps) {
                    InstalledAppInfo app = (InstalledAppInfo) appObj;
                    Pair[] appPairs = new Pair[4];
                    appPairs[0] = new Pair("pkg", app.packageName);
                    appPairs[1] = new Pair("label", app.label);
                    appPairs[2] = new Pair("icon", app.icon);
                    appPairs[3] = new Pair("system", app.system);
                    appMaps.add(MapBuilder.build(appPairs));
                }
                result.success(appMaps);
                return;
            case "openAccessibilitySettings":
                Object accResult;
                try {
                    // The answer is true when the settings screen launched without throwing; it
                    // does not show whether the user enabled anything.
                    activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    accResult = Unit.INSTANCE;
                } catch (Throwable t7) {
                    accResult = new Failure(t7);
                }
                result.success(!(accResult instanceof Failure));
                return;
            case "openNotificationSettings":
                // The activity opens the notification settings and its result becomes the answer.
                result.success(activity.openNotificationSettings());
                return;
            case "requestNotification":
                // The runtime notification permission is checked only on Android 13 and later;
                // older versions answer true straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                        try {
                            // The request is fired without waiting for the user, so the answer is
                            // false even if permission is granted later. Errors from the request
                            // are ignored.
                            activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, MainActivity.REQ_NOTIF_PERMISSION);
                        } catch (Throwable e) {
                        }
                    }
                    result.success(false);
                } else {
                    result.success(true);
                }
                return;
            case "openBatterySettings":
                // Stays true unless all three launches fail. For example, if the per-app dialog
                // throws but the full list opens, the answer is still true.
                boolean batteryDone = true;
                String packageName = activity.getPackageName();
                // The package: URI tells the dialog which app is asking to be exempt from battery
                // optimization.
                Intent dialog = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS").setData(Uri.parse("package:" + packageName));

                // Fall back from the per-app dialog to the full list, then to the main settings screen
                Object dialogOpen;
                try {
                    activity.startActivity(dialog);
                    dialogOpen = Unit.INSTANCE;
                } catch (Throwable t8) {
                    dialogOpen = new Failure(t8);
                }
                if (dialogOpen instanceof Failure) {
                    Intent allList = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    Object listOpen;
                    try {
                        activity.startActivity(allList);
                        listOpen = Unit.INSTANCE;
                    } catch (Throwable t9) {
                        listOpen = new Failure(t9);
                    }
                    if (listOpen instanceof Failure) {
                        Object fallbackOpen;
                        try {
                            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                            fallbackOpen = Unit.INSTANCE;
                        } catch (Throwable t10) {
                            fallbackOpen = new Failure(t10);
                        }
                        batteryDone = !(fallbackOpen instanceof Failure);
                    }
                }
                result.success(batteryDone);
                return;
            case "openUsageAccessSettings":
                Object usageAccResult;
                try {
                    // Same pattern as the accessibility screen: true means only that the
                    // usage-access settings opened.
                    activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    usageAccResult = Unit.INSTANCE;
                } catch (Throwable t11) {
                    usageAccResult = new Failure(t11);
                }
                result.success(!(usageAccResult instanceof Failure));
                return;
            default:
                // Names without a case reach here, and Flutter treats the call as not implemented.
                result.notImplemented();
                return;
        }
    }
}
