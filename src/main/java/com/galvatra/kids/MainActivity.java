/*
 * Hosts the Flutter UI and serves the calls that arrive on the "com.galvatra.kids/control" method
 * channel, which is handed to a ChannelBridge built around this activity. Each file action
 * (import, export, backup, APK, diagnostics) follows the same two-step path: a pick/create method
 * stores the caller's MethodResult in a pending field and launches a document picker, then
 * onActivityResult matches the request code, clears that field and answers the result, often from
 * a background thread. collectStatus gathers settings, counters and health checks from
 * ControlStore, QuizPool and WordPackManager into one map. syncWatcherService starts or stops
 * ForegroundWatcherService to match the stored configuration.
 */
package com.galvatra.kids;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.Settings;

import com.galvatra.child.control.ForegroundWatcherService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import unnamed.AiQuestionGenerator;
import unnamed.AppRule;
import unnamed.AppIntegrityGuard;
import unnamed.AuthCallback;
import unnamed.BaseActivity;
import unnamed.BiometricPromptHelper;
import unnamed.CancelClickListener;
import unnamed.ChannelBridge;
import unnamed.CollectionUtils;
import unnamed.ConfigImportTask;
import unnamed.ControlStore;
import unnamed.EmptyReadOnlyList;
import unnamed.DownloadTask;
import unnamed.Failure;
import unnamed.FailureUtils;
import unnamed.FireState;
import unnamed.FlutterEngine;
import unnamed.InstallerSource;
import unnamed.IoUtils;
import unnamed.MapBuilder;
import unnamed.MethodChannel;
import unnamed.MethodResult;
import unnamed.Pair;
import unnamed.QuizPool;
import unnamed.QuizQuestion;
import unnamed.SaveFileTask;
import unnamed.StringFormatter;
import unnamed.StringUtils;
import unnamed.TamperEvent;
import unnamed.UnitComparator;
import unnamed.WordEntry;
import unnamed.WordPackManager;

/**
 * Single-activity shell: hosts the UI and the method-channel callbacks.
 */
public final class MainActivity extends BaseActivity {

    // ── Request codes ─────────────────────────────────────────────────────────
    private static final int REQ_PICK_IMPORT     = 0x5A17;
    /**
     * Each request code is distinct, so onActivityResult can send a returned result to the one
     * pending callback that asked for it; the public ones are also visible to other classes.
     */
    public static final int REQ_NOTIF_PERMISSION = 0x5A18;
    private static final int REQ_CREATE_EXPORT   = 0x5A19;
    public static final int REQ_PICK_BACKUP      = 0x5A1A;
    private static final int REQ_PICK_APK        = 0x5A1B;
    private static final int REQ_CREATE_DIAG     = 0x5A1C;

    // ── Pending file/picker callbacks ─────────────────────────────────────────
    public MethodResult pendingImportCallback;
    /**
     * A non-null pending field means a picker for that action is still open: the matching
     * pick/create method refuses new calls with "busy" until onActivityResult clears the field or
     * launching the picker fails.
     */
    public MethodResult pendingExportCallback;
    public MethodResult pendingBackupCallback;
    public MethodResult pendingApkPickCallback;
    public MethodResult pendingDiagnosticsCallback;

    // ── PackageManager helpers ────────────────────────────────────────────────

    public final long getVersionCode() {
        // API 28 and newer expose the full long version code; older releases only have the int
        // field, widened here. Any lookup failure is reported as 0.
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? pi.getLongVersionCode() : (long) pi.versionCode;
        } catch (Throwable e) {
            return 0L;
        }
    }

    /**
     * A missing versionName or a failed lookup both come back as an empty string, so callers such
     * as exportConfig never receive null.
     */
    public final String getVersionName() {
        try {
            String n = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return n != null ? n : "";
        } catch (Throwable e) {
            return "";
        }
    }

    // ── Biometric auth (only for parent area) ─────────────────────────────────

    public final void requireBiometric(MethodResult result) {
        // A package signed with a non-official certificate may not use biometrics to enter the parent area.
        if (AppIntegrityGuard.resolveSignatureSource(this) == InstallerSource.FOREIGN) {
            ControlStore.logEvent("SECURITY", "非官方安装包尝试用生物识别进入家长区，已拒绝");
            result.success(false);
            return;
        }
        // The prompt is shown only on API 28 or newer and only when the parent has turned on the
        // bio_enabled preference; in every other case the call is answered false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && ControlStore.prefs().getBoolean("bio_enabled", false)) {
            CancellationSignal cancel = new CancellationSignal();
            BiometricPromptHelper.noop();
            // The builder chain sets title, description and a negative button whose listener holds
            // the same MethodResult, so dismissing through that button still answers the channel
            // call.
            BiometricPrompt prompt = BiometricPromptHelper.withNegativeButton(
                    BiometricPromptHelper.withDescription(
                            BiometricPromptHelper.withTitle(BiometricPromptHelper.createBuilder(this))),
                    getMainExecutor(), new CancelClickListener(result)).build();
            // AuthCallback receives this activity and the result, so the outcome of the prompt is
            // delivered there rather than in this method.
            prompt.authenticate(cancel, getMainExecutor(), new AuthCallback(this, result));
            return;
        }
        result.success(false);
    }

    // ── Control broadcast ─────────────────────────────────────────────────────

    public final void sendReleaseBroadcast() {
        // setPackage limits delivery to receivers inside this app, so other installed apps cannot
        // receive the RELEASE action.
        sendBroadcast(new Intent("com.galvatra.action.RELEASE")
                .setPackage(getPackageName()));
    }

    // ── Picker / SAF results ──────────────────────────────────────────────────

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the base activity still sees results for request codes this switch
        // does not handle.
        super.onActivityResult(requestCode, resultCode, data);

        // Each case reads its pending callback and clears it before any work that can fail, so a
        // later pick is not blocked as "busy"; when no callback is pending, the result is ignored.
        switch (requestCode) {
            case REQ_PICK_IMPORT: {
                MethodResult cb = pendingImportCallback;
                if (cb == null) break;
                pendingImportCallback = null;
                // For import, a cancelled picker is answered success(null), unlike the other
                // cases, which answer a map with ok false and cancelled true.
                if (resultCode != RESULT_OK) { cb.success(null); return; }
                Uri uri = (data != null) ? data.getData() : null;
                if (uri == null) { cb.success(null); return; }
                // Stage into cache so the content-based pack importer can read it.
                File tmp = new File(getCacheDir(), "wordpack-import.json");
                // Holds either the String returned by the pack importer or a Failure wrapping
                // whatever was thrown while copying or importing.
                Object r;
                try {
                    InputStream in = getContentResolver().openInputStream(uri);
                    // ContentResolver.openInputStream can return null, and that case is turned
                    // into an exception so it reaches the same error path as a failed read.
                    if (in == null) throw new IllegalStateException("无法读取所选文件");
                    try {
                        FileOutputStream out = new FileOutputStream(tmp);
                        try {
                            // The nested try blocks act like try-with-resources: on an exception,
                            // the stream is closed with the error kept as suppressed and the error
                            // is rethrown; on success, out is closed before in.
                            AppIntegrityGuard.copyStream(in, out);
                        } catch (Throwable t) {
                            AppIntegrityGuard.closeWithSuppressed(out, t);
                            throw t;
                        }
                        out.close();
                    } catch (Throwable t) {
                        AppIntegrityGuard.closeWithSuppressed(in, t);
                        throw t;
                    }
                    in.close();
                    // The import runs on the calling (UI) thread, while the export, backup, APK
                    // and diagnostics cases hand their work to a new Thread.
                    r = WordPackManager.importPackFile(tmp);
                } catch (Throwable e) {
                    r = new Failure(e);
                }
                // A successful import answers with the returned String; a Failure answers the
                // error code "import_failed" with the exception message, or a fixed default text
                // when the message is null.
                if (!(r instanceof Failure)) cb.success((String) r);
                Throwable failure = FailureUtils.getFailureCause(r);
                if (failure != null) {
                    String message = failure.getMessage();
                    cb.error("import_failed", message == null ? "导入失败" : message, null);
                }
                // The staged copy is deleted whether or not the import worked; its fixed name
                // means each import overwrites the previous one.
                tmp.delete();
                return;
            }

            case REQ_CREATE_EXPORT: {
                MethodResult cb = pendingExportCallback;
                if (cb == null) break;
                pendingExportCallback = null;
                // The URI is null both when the user cancels and when the picker returns no data,
                // and both count as a cancellation.
                Uri uri = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
                if (uri == null) {
                    // Cancellation is reported through success rather than error, so the caller
                    // can tell it apart from a real failure.
                    cb.success(MapBuilder.build(new Pair("ok", false), new Pair("cancelled", true)));
                    return;
                }
                // The export JSON is built here, before the thread starts; SaveFileTask then gets
                // the URI, the text, the callback and the display name to report back.
                String json = ControlStore.exportConfig(getVersionName());
                String name = getDisplayName(uri);
                new Thread(new SaveFileTask(this, uri, json, cb, name)).start();
                return;
            }

            case REQ_PICK_BACKUP: {
                MethodResult cb = pendingBackupCallback;
                if (cb == null) break;
                pendingBackupCallback = null;
                Uri uri = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
                if (uri == null) {
                    cb.success(MapBuilder.build(new Pair("ok", false), new Pair("cancelled", true)));
                    return;
                }
                // Mode 0: the picked file is a backup.
                new Thread(new ConfigImportTask(this, uri, cb, 0)).start();
                return;
            }

            case REQ_PICK_APK: {
                MethodResult cb = pendingApkPickCallback;
                if (cb == null) break;
                pendingApkPickCallback = null;
                Uri uri = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
                if (uri == null) {
                    cb.success(MapBuilder.build(new Pair("ok", false), new Pair("cancelled", true)));
                    return;
                }
                // Mode 1: the picked file is an APK.
                new Thread(new ConfigImportTask(this, uri, cb, 1)).start();
                return;
            }

            case REQ_CREATE_DIAG: {
                MethodResult cb = pendingDiagnosticsCallback;
                if (cb == null) break;
                pendingDiagnosticsCallback = null;
                Uri uri = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
                if (uri == null) {
                    cb.success(MapBuilder.build(new Pair("ok", false), new Pair("cancelled", true)));
                    return;
                }
                // The display name is looked up on this thread and passed to DownloadTask together
                // with the target URI and the callback.
                String name = getDisplayName(uri);
                new Thread(new DownloadTask(this, uri, cb, name)).start();
                return;
            }

            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older releases skip the
        // request; the answer is not handled in this class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            try {
                requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, REQ_NOTIF_PERMISSION);
            } catch (Throwable e) {
                // Permission request is best effort.
            }
        }
        try {
            // Runs on every creation of the activity, so opening the app starts the watcher again
            // when monitoring is on, or stops it when it is off.
            syncWatcherService();
        } catch (Throwable e) {
            // Watcher start is best effort.
        }
    }

    @Override
    public void configureFlutterEngine(FlutterEngine engine) {
        super.configureFlutterEngine(engine);
        // Calls on this channel name are routed to a ChannelBridge built with this activity; the
        // Flutter side has to use exactly the same channel name.
        new MethodChannel(engine, "com.galvatra.kids/control").setMethodCallHandler(new ChannelBridge(this));
    }

    /**
     * Asks the content provider for the DISPLAY_NAME column and reads only the first row; a null
     * cursor, an empty cursor or any exception all lead to the path-based fallback.
     */
    public final String getDisplayName(Uri uri) {
        Object r;
        try {
            Cursor cursor = getContentResolver().query(
                    uri, new String[]{ android.provider.OpenableColumns.DISPLAY_NAME }, null, null, null);
            if (cursor == null) {
                r = null;
            } else {
                try {
                    r = cursor.moveToFirst() ? cursor.getString(0) : null;
                } catch (Throwable t) {
                    // The cursor is closed even when reading fails, with the error rethrown and
                    // caught below as a Failure.
                    AppIntegrityGuard.closeWithSuppressed(cursor, t);
                    throw t;
                }
                cursor.close();
            }
        } catch (Throwable e) {
            r = new Failure(e);
        }
        String name = (String) (r instanceof Failure ? null : r);
        // The fallback takes the URI's last path segment and keeps only the text after its last
        // '/' and then after its last ':'.
        if (name == null) {
            String last = uri.getLastPathSegment();
            name = StringUtils.substringAfterLast(StringUtils.substringAfterLast(last != null ? last : "", '/'), ':');
        }
        return name;
    }

    // ── System settings helpers ───────────────────────────────────────────────

    public final boolean openNotificationSettings() {
        // Tries the app's own notification settings first, passing the package name through
        // EXTRA_APP_PACKAGE.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        try {
            startActivity(intent);
            return true;
        } catch (Throwable e) {
            // Fall back to the app details screen.
        }
        // When that screen cannot be opened, the general app-details screen is tried instead;
        // false is returned only when both launches throw.
        try {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:" + getPackageName())));
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    // ── Import / Export ───────────────────────────────────────────────────────

    public final void pickApkFile(MethodResult cb) {
        // Only one APK pick may be open at a time; a second call is answered "busy" without
        // touching the stored callback.
        if (pendingApkPickCallback != null) { cb.error("busy", "上一次选择还没结束", null); return; }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
            "application/vnd.android.package-archive",
            "application/octet-stream",
        });
        // The callback is stored before the picker starts so it is already in place when
        // onActivityResult runs; if the launch throws, it is cleared again.
        pendingApkPickCallback = cb;
        try {
            startActivityForResult(intent, REQ_PICK_APK);
        } catch (Throwable failure) {
            pendingApkPickCallback = null;
            cb.error("no_picker", "没有可用的文件选择器", failure.getMessage());
        }
    }

    public final void pickImportFile(MethodResult cb) {
        if (pendingImportCallback != null) { cb.error("busy", "上一个文件还没选完", null); return; }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Plain text, CSV and octet-stream are accepted alongside JSON, and the content is left
        // for WordPackManager.importPackFile to interpret.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
            "application/json", "text/plain", "text/csv", "application/octet-stream",
        });
        pendingImportCallback = cb;
        try {
            startActivityForResult(intent, REQ_PICK_IMPORT);
        } catch (Throwable failure) {
            pendingImportCallback = null;
            cb.error("no_picker", "没有可用的文件选择器", failure.getMessage());
        }
    }

    public final void createExportFile(MethodResult cb) {
        if (pendingExportCallback != null) { cb.error("busy", "上一次导出还没结束", null); return; }
        // The timestamp has minute resolution and uses Locale.US for ASCII digits, so two exports
        // in the same minute propose the same file name.
        String fileName = "答时配置-" + new SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(new Date()) + ".json";
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/json");
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        pendingExportCallback = cb;
        try {
            startActivityForResult(intent, REQ_CREATE_EXPORT);
        } catch (Throwable e) {
            // No document picker: write the export into the app's own files directory instead.
            pendingExportCallback = null;
            // Without a document picker, the export goes to the app-specific external files
            // directory, or to internal storage when that is unavailable.
            File externalDir = getExternalFilesDir(null);
            File dir = externalDir == null ? getFilesDir() : externalDir;
            File file = new File(dir, fileName);
            boolean written;
            try {
                IoUtils.writeText(file, ControlStore.exportConfig(getVersionName()));
                written = true;
            } catch (Throwable writeError) {
                written = false;
            }
            // The fallback success map adds the absolute path and fallback true so the caller can
            // show where the file was written.
            if (written) {
                cb.success(MapBuilder.build(
                    new Pair("ok", true), new Pair("name", fileName),
                    new Pair("path", file.getAbsolutePath()), new Pair("fallback", true)));
            } else {
                cb.error("no_picker", "这台设备没有可用的文件保存方式", null);
            }
        }
    }

    // ── Diagnostics export ────────────────────────────────────────────────────

    public final void createDiagnosticsFile(MethodResult cb) {
        if (pendingDiagnosticsCallback != null) { cb.error("busy", "上一次导出还没结束", null); return; }
        // Uses the same minute-resolution timestamp as the config export, but with a .txt name and
        // a text/plain document type.
        String fileName = "答时诊断-" + new SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(new Date()) + ".txt";
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        pendingDiagnosticsCallback = cb;
        try {
            startActivityForResult(intent, REQ_CREATE_DIAG);
        } catch (Throwable failure) {
            // Unlike the config export, there is no local fallback here: a missing picker is
            // reported straight away as an error.
            pendingDiagnosticsCallback = null;
            cb.error("no_picker", "没有可用的文件保存方式", failure.getMessage());
        }
    }

    // ── Status ────────────────────────────────────────────────────────────────

    public final Map collectStatus() {
        // Indexes 0 to 65 fill all 66 slots, so adding a status entry requires growing this array
        // as well.
        Pair[] entries = new Pair[66];
        entries[0] = new Pair("appVersion", getVersionName());
        // Reported as official for every signature source other than FOREIGN.
        entries[1] = new Pair("signingOfficial",
                AppIntegrityGuard.resolveSignatureSource(this) != InstallerSource.FOREIGN);

        // Signature hash is computed once and cached.
        String certHash = AppIntegrityGuard.signatureHash;
        // The hash is stored in a static field shared across calls; when computing it returns
        // null, the field stays null and the next call computes it again, while this call uses an
        // empty string.
        if (certHash == null) {
            certHash = AppIntegrityGuard.computeSignatureHash(this);
            AppIntegrityGuard.signatureHash = certHash;
            if (certHash == null) {
                certHash = "";
            }
        }
        // Shows the first 8 characters in upper case, or a dash when the hash is blank.
        entries[2] = new Pair("signingCertShort", StringUtils.isBlank(certHash)
                ? "—" : StringUtils.take(certHash, 8).toUpperCase(Locale.ROOT));

        File crashDir = new File(getFilesDir(), "crash");
        // mkdirs makes sure the directory exists so listFiles can list it; each entry inside it
        // counts as one crash.
        crashDir.mkdirs();
        File[] crashFiles = crashDir.listFiles();
        entries[3] = new Pair("crashCount", crashFiles != null ? crashFiles.length : 0);
        entries[4] = new Pair("versionCode", getVersionCode());
        entries[5] = new Pair("enabled", ControlStore.isEnabled());

        Iterable appConfigs = ControlStore.getApps();
        // The list is presized from the app rules, and each rule is reduced to its package, label
        // and interval.
        ArrayList apps = new ArrayList(CollectionUtils.sizeOrDefault(appConfigs));
        for (Object item : appConfigs) {
            AppRule app = (AppRule) item;
            apps.add(MapBuilder.build(new Pair("pkg", app.pkg),
                                      new Pair("label", app.label),
                                      new Pair("intervalMin", app.intervalMin)));
        }
        entries[6] = new Pair("apps", apps);
        entries[7] = new Pair("grade", ControlStore.getGrade());
        entries[8] = new Pair("subject", ControlStore.getSubject());
        entries[9] = new Pair("book", ControlStore.getBookForSubject(ControlStore.getSubject()));
        entries[10] = new Pair("bookMath", ControlStore.getMathBook());
        entries[11] = new Pair("bookEnglish", ControlStore.getEnglishBook());
        // The null check after getString keeps "cn" as the reported region even if a null is
        // returned.
        String region = ControlStore.prefs().getString("region", "cn");
        entries[12] = new Pair("region", region != null ? region : "cn");
        entries[13] = new Pair("difficulty", ControlStore.getDifficulty());
        String difficultyMode = ControlStore.prefs().getString("difficulty_mode", "auto");
        // Any stored value other than "manual" is reported as "auto".
        entries[14] = new Pair("difficultyMode",
                (difficultyMode != null ? difficultyMode : "auto").equals("manual") ? "manual" : "auto");
        entries[15] = new Pair("penaltyMode", ControlStore.prefs().getInt("penalty_mode", 1));
        entries[16] = new Pair("cooldownMin", ControlStore.prefs().getInt("cooldown_min", 2));
        entries[17] = new Pair("wrongThreshold", ControlStore.prefs().getInt("wrong_threshold", 3));
        entries[18] = new Pair("lockMin", ControlStore.prefs().getInt("lock_min", 30));
        String pinHash = ControlStore.prefs().getString("pin_hash", "");
        // Only whether a PIN hash is stored is exposed; the hash itself never leaves this method.
        entries[19] = new Pair("hasPin", (pinHash != null ? pinHash : "").length() > 0);
        entries[20] = new Pair("bioEnabled", ControlStore.prefs().getBoolean("bio_enabled", false));
        entries[21] = new Pair("tempPassMinutes", ControlStore.prefs().getInt("temp_pass_minutes", 30));
        // The remaining time is clamped at zero: a stored end 5000 ms in the past gives max(0,
        // -5000) = 0.
        entries[22] = new Pair("tempPassRemainingMs", Math.max(0L,
                ControlStore.prefs().getLong("temp_pass_until", 0L) - System.currentTimeMillis()));
        // Both lock fields are computed from the static ControlStore.lockUntil against the current
        // time, so an expired lock reports false and 0.
        entries[23] = new Pair("locked", ControlStore.lockUntil > System.currentTimeMillis());
        entries[24] = new Pair("lockRemainingMs", Math.max(0L, ControlStore.lockUntil - System.currentTimeMillis()));
        entries[25] = new Pair("wrongStreak", ControlStore.wrongStreak);
        entries[26] = new Pair("pendingPkg", ControlStore.pendingPkg);
        entries[27] = new Pair("usageAccessOn", ControlStore.hasUsageStatsPermission(this));
        entries[28] = new Pair("accessibilityOn", ControlStore.isAccessibilityEnabled(this));

        // ── Watcher health ──────────────────────────────────────────────────
        boolean notifOn;
        // On API 33 and newer, a missing POST_NOTIFICATIONS grant counts as off regardless of the
        // channel settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            notifOn = false;
        } else {
            NotificationManager nm = getSystemService(NotificationManager.class);
            // Otherwise NotificationManager decides, and a null manager is counted as on.
            notifOn = nm == null || nm.areNotificationsEnabled();
        }
        entries[29] = new Pair("notifOn", notifOn);
        entries[30] = new Pair("watcherRunning", ControlStore.ready);
        entries[31] = new Pair("batteryUnrestricted", ControlStore.isIgnoringBatteryOptimizations(this));
        long heartbeatAt = ControlStore.prefs().getLong("heartbeat_at", 0L);
        long heartbeatAge;
        // A heartbeat never recorded gives -1; otherwise the age is clamped at zero, so a
        // timestamp later than now reports 0.
        if (heartbeatAt <= 0L) {
            heartbeatAge = -1L;
        } else {
            heartbeatAge = Math.max(0L, System.currentTimeMillis() - heartbeatAt);
        }
        entries[32] = new Pair("heartbeatAgeMs", heartbeatAge);

        // ── Fire counts (a stored state from another day counts as empty) ───
        FireState fireState = ControlStore.getFireState();
        // Every fire field reads the state fresh and swaps a state stored for another day for a
        // zeroed one dated today, so yesterday's numbers never appear.
        String today = ControlStore.todayKey();
        entries[33] = new Pair("fireDue",
                (!fireState.day.equals(today) ? new FireState(today, 0, 0, 0, 0, 0L) : fireState).due);
        fireState = ControlStore.getFireState();
        today = ControlStore.todayKey();
        entries[34] = new Pair("fireShown",
                (!fireState.day.equals(today) ? new FireState(today, 0, 0, 0, 0, 0L) : fireState).shown);
        fireState = ControlStore.getFireState();
        today = ControlStore.todayKey();
        if (!fireState.day.equals(today)) {
            fireState = new FireState(today, 0, 0, 0, 0, 0L);
        }
        // Missed fires are due minus shown, clamped at zero: due 5 and shown 3 give 2, and due 2
        // and shown 4 give 0.
        entries[35] = new Pair("fireMissed", Math.max(0, fireState.due - fireState.shown));
        fireState = ControlStore.getFireState();
        today = ControlStore.todayKey();
        entries[36] = new Pair("lastFireAt",
                (!fireState.day.equals(today) ? new FireState(today, 0, 0, 0, 0, 0L) : fireState).lastAt);

        // This reports the raw preference with its default of -2, while limitTodayMin comes from
        // ControlStore's own daily-limit calculation.
        entries[37] = new Pair("dailyLimitMin", ControlStore.prefs().getInt("daily_limit_min", -2));
        entries[38] = new Pair("weekendLimitMin", ControlStore.getWeekendLimitMin());
        entries[39] = new Pair("limitTodayMin", ControlStore.getDailyLimitMin());
        entries[40] = new Pair("isWeekend", ControlStore.isWeekend(System.currentTimeMillis()));

        // ── Day segmentation ────────────────────────────────────────────────
        entries[41] = new Pair("weekdayFromMin", AppIntegrityGuard.coerceInRange(ControlStore.prefs().getInt("weekday_from_min", 0), 0, 1440));
        // Each window bound is a minute of the day passed through coerceInRange with bounds 0 and
        // 1440; defaults of 0 and 1440 cover the whole day.
        entries[42] = new Pair("weekdayToMin", AppIntegrityGuard.coerceInRange(ControlStore.prefs().getInt("weekday_to_min", 1440), 0, 1440));
        entries[43] = new Pair("weekendFromMin", AppIntegrityGuard.coerceInRange(ControlStore.prefs().getInt("weekend_from_min", 0), 0, 1440));
        entries[44] = new Pair("weekendToMin", AppIntegrityGuard.coerceInRange(ControlStore.prefs().getInt("weekend_to_min", 1440), 0, 1440));
        entries[45] = new Pair("offHours", ControlStore.isOutsideWindow(System.currentTimeMillis()));

        // ── Accumulated usage ───────────────────────────────────────────────
        entries[46] = new Pair("todayUsedMs", ControlStore.getDailyUsedMs());
        // Today's used time and the exhausted flag both come from ControlStore, so their meaning
        // follows its daily accounting.
        entries[47] = new Pair("dailyExhausted", ControlStore.isDailyExhausted());

        // ── Tamper-alert log ────────────────────────────────────────────────
        entries[48] = new Pair("tamperUnread", ControlStore.prefs().getInt("tamper_seen", 0));
        // Each tamper event is reduced to its timestamp, kind and detail for the status map.
        ArrayList tamperEvents = ControlStore.getTamperLog();
        ArrayList tamperLog = new ArrayList(CollectionUtils.sizeOrDefault(tamperEvents));
        for (Object item : tamperEvents) {
            TamperEvent e = (TamperEvent) item;
            tamperLog.add(MapBuilder.build(new Pair("ts", e.ts),
                                           new Pair("kind", e.kind),
                                           new Pair("detail", e.detail)));
        }
        entries[49] = new Pair("tamperLog", tamperLog);

        // ── Answering behaviour ─────────────────────────────────────────────
        entries[50] = new Pair("correctStreak", ControlStore.prefs().getInt("correct_streak", 0));
        // Streak bonus defaults: enabled, after 3 correct answers, at 150 percent.
        entries[51] = new Pair("streakBonusEnabled", ControlStore.prefs().getBoolean("streak_bonus_on", true));
        entries[52] = new Pair("streakBonusAfter", ControlStore.prefs().getInt("streak_bonus_after", 3));
        entries[53] = new Pair("streakBonusPercent", ControlStore.prefs().getInt("streak_bonus_pct", 150));
        entries[54] = new Pair("aiEnabled", ControlStore.prefs().getBoolean("ai_enabled", false));
        String aiBaseUrl = ControlStore.prefs().getString("ai_base_url", "https://api.deepseek.com/v1");
        // The AI endpoint and model fall back to their default strings when a stored value is
        // null.
        entries[55] = new Pair("aiBaseUrl", aiBaseUrl != null ? aiBaseUrl : "https://api.deepseek.com/v1");
        String aiModel = ControlStore.prefs().getString("ai_model", "deepseek-chat");
        entries[56] = new Pair("aiModel", aiModel != null ? aiModel : "deepseek-chat");
        String aiKey = ControlStore.prefs().getString("ai_api_key", "");
        // Only whether a non-blank API key is stored is reported; the key itself is not returned.
        entries[57] = new Pair("aiHasKey", !StringUtils.isBlank(aiKey != null ? aiKey : ""));
        entries[58] = new Pair("aiForMath", ControlStore.prefs().getBoolean("ai_for_math", false));
        // Reads the shared flag that AiQuestionGenerator keeps while a generation is running.
        entries[59] = new Pair("aiBusy", AiQuestionGenerator.generating.get());

        // ── Question pool per subject ───────────────────────────────────────
        Map pool;
        // The pool is loaded lazily under QuizPool.lock, and the counts are taken under the same
        // lock so they all come from one consistent list.
        synchronized (QuizPool.lock) {
            if (!QuizPool.initialized) {
                QuizPool.loadPool();
            }
            ArrayList questions = QuizPool.pool;
            int chinese = 0;
            int english = 0;
            int math = 0;
            // Three separate passes count each subject tag; a question with any other tag is
            // included only in the total.
            for (Object item : questions) {
                if ("chinese".equals(((QuizQuestion) item).subjectTag)) chinese++;
            }
            for (Object item : questions) {
                if ("english".equals(((QuizQuestion) item).subjectTag)) english++;
            }
            for (Object item : questions) {
                if ("math".equals(((QuizQuestion) item).subjectTag)) math++;
            }
            pool = MapBuilder.build(new Pair("total", questions.size()),
                                    new Pair("chinese", chinese),
                                    new Pair("english", english),
                                    new Pair("math", math));
        }
        entries[60] = new Pair("pool", pool);
        entries[61] = new Pair("wordPacks", WordPackManager.listPackSummaries());

        // ── Word units of the pack for the selected grade ───────────────────
        int grade = ControlStore.getGrade();
        Object wordUnits;
        // Word packs are loaded lazily under WordPackManager.lock, and every read of unitNames and
        // packsById below stays inside that lock.
        synchronized (WordPackManager.lock) {
            if (!WordPackManager.loaded) {
                WordPackManager.reloadAll();
            }
            String packId = WordPackManager.defaultPackIdForGrade(grade);
            // With no default pack for the grade, or no unit titles for that pack, the result is
            // an empty read-only list.
            if (packId == null) {
                wordUnits = EmptyReadOnlyList.INSTANCE;
            } else {
                // Grades outside 1 to 12 are treated as 6: grade 0 and grade 13 both select
                // grade-6 words.
                int unitGrade = (1 <= grade && grade < 13) ? grade : 6;
                LinkedHashMap titles = (LinkedHashMap) WordPackManager.unitNames.get(packId);
                if (titles == null) {
                    wordUnits = EmptyReadOnlyList.INSTANCE;
                } else {
                    List packWords = (List) WordPackManager.packsById.get(packId);
                    Iterable words = packWords == null ? EmptyReadOnlyList.INSTANCE : packWords;
                    // Words of this grade, plus grade-less (0) words.
                    ArrayList matching = new ArrayList();
                    for (Object item : words) {
                        int wordGrade = ((WordEntry) item).grade;
                        // Words tagged grade 0 have no grade and are included for every grade.
                        if (wordGrade == unitGrade || wordGrade == 0) {
                            matching.add(item);
                        }
                    }
                    // LinkedHashMap keeps units in the order they first appear before sorting.
                    LinkedHashMap byUnit = new LinkedHashMap();
                    for (Object item : matching) {
                        String unit = ((WordEntry) item).unit;
                        List unitList = (List) byUnit.get(unit);
                        if (unitList == null) {
                            unitList = new ArrayList();
                            byUnit.put(unit, unitList);
                        }
                        unitList.add(item);
                    }
                    LinkedHashMap namedUnits = new LinkedHashMap();
                    for (Map.Entry entry : (Set<Map.Entry>) byUnit.entrySet()) {
                        // Words whose unit name is empty are left out of the unit list.
                        if (((String) entry.getKey()).length() > 0) {
                            namedUnits.put(entry.getKey(), entry.getValue());
                        }
                    }
                    // Units are ordered by UnitComparator, which is built from the pack's title
                    // map.
                    Iterable sorted = CollectionUtils.sortedWith(MapBuilder.toPairList(namedUnits), new UnitComparator(titles));
                    ArrayList units = new ArrayList(CollectionUtils.sizeOrDefault(sorted));
                    wordUnits = units;
                    for (Pair pair : (Iterable<Pair>) sorted) {
                        String unit = (String) pair.first;
                        List unitWords = (List) pair.second;
                        // Each unit key joins pack id and unit as "packId|unit"; the title falls
                        // back to the unit name when the title map has no entry for it.
                        Pair key = new Pair("key", packId + "|" + unit);
                        String title = (String) titles.get(unit);
                        if (title == null) {
                            title = unit;
                        }
                        units.add(MapBuilder.build(key,
                                                   new Pair("title", title),
                                                   new Pair("words", unitWords.size())));
                    }
                }
            }
        }
        entries[62] = new Pair("wordUnits", wordUnits);
        entries[63] = new Pair("wordUnit", ControlStore.getWordUnit());

        // ── Downloadable word pack for the selected grade ───────────────────
        int remoteGrade = ControlStore.getGrade();
        Map wordRemote;
        // A grade with no pack ids gets no downloadable-pack entry, so wordRemote is null in the
        // map.
        if (WordPackManager.packIdsForGrade(remoteGrade) == null) {
            wordRemote = null;
        } else {
            String pid = WordPackManager.pepPackId(remoteGrade);
            int n;
            // Counts the words already loaded for that pack id; a count above zero is what marks
            // the pack as installed.
            synchronized (WordPackManager.lock) {
                if (!WordPackManager.loaded) {
                    WordPackManager.reloadAll();
                }
                List packWords = (List) WordPackManager.packsById.get(pid);
                n = packWords != null ? packWords.size() : 0;
            }
            wordRemote = MapBuilder.build(new Pair("id", pid),
                    new Pair("title", StringFormatter.format(remoteGrade, "人教版英语 · ", " 年级")),
                    new Pair("words", n),
                    new Pair("installed", n > 0));
        }
        entries[64] = new Pair("wordRemote", wordRemote);
        entries[65] = new Pair("events", ControlStore.getEvents());
        // The entries are handed to MapBuilder in index order, from appVersion through events.
        return MapBuilder.build(entries);
    }

    // ── Watcher service ───────────────────────────────────────────────────────

    public final void syncWatcherService() {
        Intent intent = new Intent(this, ForegroundWatcherService.class);
        // The watcher runs only while monitoring is enabled and at least one app rule exists; in
        // every other case the service is stopped.
        if (ControlStore.isEnabled() && !ControlStore.getApps().isEmpty()) {
            try {
                // Failures to start the foreground service are swallowed, so onCreate and other
                // callers continue normally.
                startForegroundService(intent);
            } catch (Throwable e) {
                // Start is best effort.
            }
            return;
        }
        stopService(intent);
    }
}
