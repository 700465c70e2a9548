/*
 * Gathers static helpers that share only a few cached fields. The signing certificate is hashed
 * and classified once, with the result cached in signatureSource and signatureHash. A throttled
 * periodic check looks for clock rollbacks and revoked accessibility or usage-stats access, and
 * records each finding through logTamperEvent, which keeps a capped log in preferences and posts a
 * high-importance notification. installBaselineProfile reads dexopt assets, transcodes them and
 * writes primary.prof. It then stores a marker keyed to the package's lastUpdateTime so an
 * unchanged install is skipped next time. The rest are coroutine-runtime helpers (exception
 * routing, continuation interception, a lock-free segment list, context merging) plus stream,
 * range, Flutter-registration and window-inset utilities.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.galvatra.child.control.ForegroundWatcherService;

import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AppIntegrityGuard {
    /**
     * Cached outcome of resolveSignatureSource; null means not yet resolved, and once set every
     * later call returns it without hashing again.
     */
    public static volatile InstallerSource signatureSource = null;
    /**
     * Hex hash stored as a side effect of the first resolution; stays null when the certificate
     * could not be read.
     */
    public static volatile String signatureHash = null;
    /**
     * Set by runPeriodicCheck when a pass gets past its throttle; lives only in memory, so it
     * starts at zero in each process.
     */
    public static long lastCheckTime = 0;
    /**
     * Marker tokens are compared by identity; findOrCreateSegment returns CLOSED when it finds it
     * in a next link.
     */
    public static final MarkerToken NO_DECISION = new MarkerToken("NO_DECISION", 3);
    public static final MarkerToken CLOSED = new MarkerToken("CLOSED", 3);
    public static final MarkerToken COMPLETING_ALREADY = new MarkerToken("COMPLETING_ALREADY", 3);
    public static final MarkerToken COMPLETING_WAITING_CHILDREN = new MarkerToken("COMPLETING_WAITING_CHILDREN", 3);
    public static final MarkerToken COMPLETING_RETRY = new MarkerToken("COMPLETING_RETRY", 3);
    public static final MarkerToken TOO_LATE_TO_CANCEL = new MarkerToken("TOO_LATE_TO_CANCEL", 3);
    public static final MarkerToken SEALED = new MarkerToken("SEALED", 3);
    /**
     * Two shared instances that differ only in the flag passed to the constructor.
     */
    public static final EmptyResult EMPTY_NEW = new EmptyResult(false);
    public static final EmptyResult EMPTY_ACTIVE = new EmptyResult(true);
    public static final CoroutineKeys SHARED_KEYS = new CoroutineKeys(20);
    public static final MarkerToken NONE = new MarkerToken("NONE", 3);
    public static final MarkerToken PENDING = new MarkerToken("PENDING", 3);

    /**
     * Self-suppression is skipped by the identity test. A null SdkVersion.value takes the direct
     * addSuppressed call, and any failure is rethrown unchecked.
     */
    public static void addSuppressedSafely(Throwable exception, Throwable suppressed) {
        try {
            if (exception != suppressed) {
                Integer apiLevel = SdkVersion.value;
                if (apiLevel != null && apiLevel.intValue() < 19) {
                    // Throwable.addSuppressed is only reachable through reflection on old platforms
                    Method addSuppressed = ThrowableReflection.addSuppressedMethod;
                    // When the reflective method is absent, nothing is attached and the call
                    // returns quietly.
                    if (addSuppressed != null) {
                        addSuppressed.invoke(exception, suppressed);
                        return;
                    }
                } else {
                    exception.addSuppressed(suppressed);
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Not synchronized, so two first callers may both hash the certificate; each writes the same
     * derived values.
     */
    public static InstallerSource resolveSignatureSource(Context context) {
        InstallerSource source = InstallerSource.FOREIGN;
        InstallerSource cached = signatureSource;
        if (cached != null) return cached;

        String localHash = computeSignatureHash(context);
        signatureHash = localHash;
        // A null or blank hash becomes UNKNOWN before any comparison, so an unreadable certificate
        // never counts as FOREIGN; the comparison with the official hash ignores case.
        InstallerSource resolved = localHash == null || StringUtils.isBlank(localHash)
                ? InstallerSource.UNKNOWN
                : (localHash.equalsIgnoreCase((String) Defaults2.officialHash.getValue()) ? InstallerSource.OFFICIAL : source);
        signatureSource = resolved;
        // Only the FOREIGN outcome logs the warning that the package signature differs from the
        // official one.
        if (resolved == source) {
            Log.w("TSON/Sign", "安装包签名与官方证书不一致，已进入降级模式");
        }
        return resolved;
    }

    // Runs at most every 30 seconds; flags clock rollbacks and revoked permissions.
    public static void runPeriodicCheck(ForegroundWatcherService service, long now) {
        // Example: lastCheckTime 100000 and now 120000 give elapsed 20000 < 30000, so nothing
        // runs; now 130000 runs and stores 130000. A now earlier than lastCheckTime gives a
        // negative elapsed, which is also skipped.
        long elapsed = now - lastCheckTime;
        long interval = 30000L;
        if (elapsed < interval) return;
        lastCheckTime = now;

        // last_seen_at persists in preferences across processes, unlike lastCheckTime.
        long lastSeen = ControlStore.prefs().getLong("last_seen_at", 0L);
        // One minute of slack. Example: lastSeen 10000000 and now 9880000 are 120000 ms apart, so
        // this reports 2 minutes; now 9950000 is within the slack. The minute count truncates, so
        // 150000 ms reads as 2.
        if (lastSeen > 0L && now < lastSeen - (60L * 1000L)) {
            long minutes = (lastSeen - now) / (60 * 1000L);
            logTamperEvent(service, "TIME_CHANGED",
                    "系统时间被调早了约 " + minutes + " 分钟（今日用量与锁定时间可能被重置）");
        }
        // Written after the comparison, even when a rollback was just reported, so the next pass
        // compares against this pass's time.
        ControlStore.prefs().edit().putLong("last_seen_at", now).apply();

        // Both permission tests run independently and share the kind PERMISSION_REVOKED, while
        // logTamperEvent throttles by kind alone, not by detail.
        if (!ControlStore.isAccessibilityEnabled(service)) {
            logTamperEvent(service, "PERMISSION_REVOKED",
                    "无障碍服务已关闭，答题弹窗不再出现");
        }
        if (!ControlStore.hasUsageStatsPermission(service)) {
            logTamperEvent(service, "PERMISSION_REVOKED",
                    "使用情况访问权限已撤销，前台应用无法识别");
        }
    }

    // Lowercase hex SHA-256 of the first signing certificate, or null when it cannot be read.
    public static String computeSignatureHash(Context context) {
        Object result;
        try {
            Signature[] sigs = null;
            PackageManager pm = context.getPackageManager();
            // API 28 and later need GET_SIGNING_CERTIFICATES and SigningInfo; older releases read
            // the signatures array.
            int sdk = Build.VERSION.SDK_INT;
            PackageInfo info = sdk >= 28
                    ? pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES)
                    : pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (sdk >= 28) {
                SigningInfo si = info.signingInfo;
                if (si != null) sigs = si.getApkContentsSigners();
            } else {
                sigs = info.signatures;
            }
            // A missing or empty signer list returns null directly, without the warning logged
            // further down.
            if (sigs == null) return null;
            Signature signature = sigs.length == 0 ? null : sigs[0];
            if (signature == null) return null;
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] bytes = signature.toByteArray();
            byte[] hash = md.digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // %x on a Byte adds 256 to negatives, so -1 prints as ff; 32 digest bytes give 64
                // lowercase hex characters.
                sb.append(String.format("%02x", b));
            }
            result = sb.toString();
        } catch (Throwable t) {
            // Any failure, such as the package lookup or the digest algorithm, is kept as a
            // Failure value rather than thrown.
            result = new Failure(t);
        }
        Throwable outcome = FailureUtils.getFailureCause(result);
        if (outcome == null) {
            return (String) result;
        }
        // Logs the exception's simple class name and returns null, which resolveSignatureSource
        // maps to UNKNOWN.
        String reason = "读不到签名证书，按无法判定放行：" + outcome.getClass().getSimpleName();
        Log.w("TSON/Sign", reason);
        return null;
    }

    /**
     * Returns a 96x96 PNG as single-line Base64. A bitmap-backed drawable is scaled directly. Any
     * other drawable is first drawn at its intrinsic size, with 96 used for any dimension that is
     * zero or negative. Aspect ratio is not kept: 200x100 is stretched to 96x96. setBounds changes
     * the drawable passed in. PNG is lossless, so the quality argument of 100 has no effect.
     */
    public static String drawableToBase64Png(Drawable drawable) {
        Bitmap bmp;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bmp = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 96;
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 96;
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, 96, 96, true);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bytes = bos.toByteArray();
        String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
        return encoded;
    }

    // The same kind is recorded at most once every ten minutes; the log keeps the newest 50 entries.
    public static void logTamperEvent(Context context, String kind, String detail) {
        try {
            long now = System.currentTimeMillis();
            ArrayList<TamperEvent> log = ControlStore.getTamperLog();

            // Entries are written newest first below, so when read back in that order the first
            // match for a kind is its latest record.
            TamperEvent last = null;
            int size = log.size();
            for (int i = 0; i < size; i++) {
                TamperEvent r = log.get(i);
                if (r.kind.equals(kind)) {
                    last = r;
                    break;
                }
            }
            // Example: last.ts 1000000 with now 1500000 gives 500000 < 600000, so nothing is
            // recorded; now 1700000 records. A clock set behind last.ts gives a negative gap and
            // is also skipped.
            if (last != null && now - last.ts < (10L * 60L * 1000L)) {
                return;
            }

            // Rebuilds the array: the new entry first, then at most 49 existing ones, giving 50.
            // With 50 stored entries, the oldest one is dropped.
            JSONArray out = new JSONArray();
            JSONObject initial = new JSONObject().put("ts", now).put("kind", kind).put("detail", detail);
            out.put(initial);
            int take = Math.min(log.size(), 49);
            for (int i = 0; i < take; i++) {
                TamperEvent r = log.get(i);
                JSONObject obj = new JSONObject().put("ts", r.ts).put("kind", r.kind).put("detail", r.detail);
                out.put(obj);
            }
            // tamper_seen counts every recorded event, including ones later dropped from the
            // 50-entry window; apply writes asynchronously.
            ControlStore.prefs().edit()
                    .putString("tamper_log", out.toString())
                    .putInt("tamper_seen", ControlStore.prefs().getInt("tamper_seen", 0) + 1)
                    .apply();
            Log.w("TSON/TamperMon", "异常已记录：" + kind + " " + detail);
            ControlStore.logEvent("TAMPER", kind + "：" + detail);

            // Notification failures are swallowed so they cannot undo or interrupt the log entry
            // that has already been stored.
            try {
                Object nmObj = context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationManager nm = nmObj instanceof NotificationManager ? (NotificationManager) nmObj : null;
                if (nm == null) return;
                String ch = "tostudyornot_alert";
                // The channel is created only when missing, so its name and importance are fixed
                // at the first alert.
                if (nm.getNotificationChannel(ch) == null) {
                    NotificationChannel channel = new NotificationChannel(ch, "管控失效告警", NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription("无障碍被关闭、计时服务被系统清理时提醒家长");
                    channel.setShowBadge(true);
                    nm.createNotificationChannel(channel);
                }
                Notification.Builder nb = new Notification.Builder(context, ch)
                        .setContentTitle(DiagnosticsHelper.describeRevokeReason(kind))
                        .setContentText(detail)
                        .setStyle(new Notification.BigTextStyle().bigText(detail + "\n打开「答时」→ 记录，可以看完整的异常清单。"))
                        .setSmallIcon(android.R.drawable.stat_sys_warning)
                        .setAutoCancel(true)
                        .setOngoing(false);
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launch != null) {
                    // The tap opens the app's launcher activity; FLAG_UPDATE_CURRENT reuses the
                    // request-code-1 PendingIntent and refreshes its extras.
                    nb.setContentIntent(PendingIntent.getActivity(context, 1, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                }
                // The fixed id 1003 makes each new alert replace the previous one.
                nm.notify(1003, nb.build());
            } catch (Throwable ignored) {
            }
        } catch (Throwable t) {
            // Storage and JSON failures are rethrown unchecked rather than swallowed.
            throw sneakyThrow(t);
        }
    }

    /**
     * Every early exit reports a numeric code through the callback or session and saves state
     * false. Only a completed write stores the marker, and state true needs both success and
     * diskOptimize.
     */
    public static void installBaselineProfile(Context context, Executor executor, ResultCallback callback, boolean diskOptimize) {
        String packageName = context.getApplicationContext().getPackageName();
        ApplicationInfo appInfo = context.getApplicationContext().getApplicationInfo();
        AssetManager assets = context.getApplicationContext().getAssets();
        String apkName = new File(appInfo.sourceDir).getName();
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo;
        try {
            // A failed lookup of the app's own package reports 7 and stops.
            pkgInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            callback.report(7, e);
            InstallStateStore.saveState(context, false);
            return;
        }
        File filesDir = context.getFilesDir();
        // With diskOptimize true, the marker test is skipped and the profile is always rewritten.
        if (!diskOptimize) {
            // Skip when the profile was already written for this exact install.
            File marker = new File(filesDir, "profileinstaller_profileWrittenFor_lastUpdateTime.dat");
            boolean same = false;
            if (marker.exists()) {
                // An unreadable or truncated marker, whose EOFException is an IOException, counts
                // as a mismatch, so the profile is reinstalled.
                try (DataInputStream in = new DataInputStream(new FileInputStream(marker))) {
                    same = in.readLong() == pkgInfo.lastUpdateTime;
                } catch (IOException e) {
                    same = false;
                }
                if (same) {
                    callback.report(2, null);
                }
            }
            if (same) {
                Log.d("ProfileInstaller", "Skipping profile installation for " + context.getPackageName());
                InstallStateStore.saveState(context, false);
                return;
            }
        }
        Log.d("ProfileInstaller", "Installing profile for " + context.getPackageName());
        byte[] profileMagic = DiagnosticsHelper.PROFILE_MAGIC_1;
        // The target path hard-codes user 0 and the package's directory under the current-profiles
        // root.
        File profileFile = new File(new File("/data/misc/profiles/cur/0", packageName), "primary.prof");
        ProfileSession session = new ProfileSession(assets, executor, callback, apkName, profileFile);
        byte[] metaRaw = session.metadata;
        // Without session metadata nothing can be transcoded, so this reports 3 with the SDK
        // level.
        if (metaRaw == null) {
            session.reportResult(3, Build.VERSION.SDK_INT);
            InstallStateStore.saveState(context, false);
            return;
        }
        // A missing target file is created first; an existing file that cannot be written reports
        // 4.
        if (!profileFile.exists()) {
            try {
                profileFile.createNewFile();
            } catch (IOException e2) {
                session.reportResult(4, null);
                InstallStateStore.saveState(context, false);
                return;
            }
        } else if (!profileFile.canWrite()) {
            session.reportResult(4, null);
            InstallStateStore.saveState(context, false);
            return;
        }
        // Set before the transcoding and writing steps, each of which refuses to run when it is
        // false.
        session.supportsAot = true;

        FileInputStream baselineIs = null;
        try {
            // A missing asset reports 6 and other I/O errors report 7; either way baselineIs stays
            // null and parsing is skipped.
            baselineIs = session.openAsset(assets, "dexopt/baseline.prof");
        } catch (FileNotFoundException e3) {
            callback.report(6, e3);
        } catch (IOException ioE) {
            callback.report(7, ioE);
        }
        if (baselineIs != null) {
            DexProfileEntry[] entries;
            try {
                // The order matters: the first four bytes must match the magic, and the next four
                // are read as the version passed to readProfileFile.
                if (!Arrays.equals(profileMagic, ProfileIo.readFixedBytes(baselineIs, 4))) {
                    throw new IllegalStateException("Invalid magic");
                }
                entries = DiagnosticsHelper.readProfileFile(baselineIs, ProfileIo.readFixedBytes(baselineIs, 4), session.packageName);
            } catch (IOException ioE3) {
                callback.report(7, ioE3);
                entries = null;
            } catch (IllegalStateException stateE) {
                callback.report(8, stateE);
                entries = null;
            } finally {
                try {
                    baselineIs.close();
                } catch (IOException ioE2) {
                    callback.report(7, ioE2);
                }
            }
            session.dexEntries = entries;
        }
        DexProfileEntry[] parsedEntries = session.dexEntries;
        // Only API levels 31 to 34 inclusive take this metadata step.
        if (parsedEntries != null && Build.VERSION.SDK_INT >= 31 && Build.VERSION.SDK_INT <= 34) {
            // These releases also need the metadata file to build the profile.
            try {
                FileInputStream metaIs = session.openAsset(assets, "dexopt/baseline.profm");
                if (metaIs != null) {
                    try {
                        if (!Arrays.equals(DiagnosticsHelper.PROFILE_MAGIC_2, ProfileIo.readFixedBytes(metaIs, 4))) {
                            throw new IllegalStateException("Invalid magic");
                        }
                        // Merges the metadata stream with the entries already parsed, replacing
                        // session.dexEntries.
                        session.dexEntries = DiagnosticsHelper.readProfileMetadata(metaIs, ProfileIo.readFixedBytes(metaIs, 4), metaRaw, parsedEntries);
                    } catch (Throwable th) {
                        try {
                            metaIs.close();
                        } catch (Throwable closeError) {
                            th.addSuppressed(closeError);
                        }
                        throw th;
                    }
                    metaIs.close();
                }
            } catch (FileNotFoundException ex) {
                callback.report(9, ex);
            } catch (IOException ex) {
                callback.report(7, ex);
            } catch (IllegalStateException ex) {
                session.dexEntries = null;
                callback.report(8, ex);
            }
        }

        ResultCallback cb = session.callback;
        DexProfileEntry[] src = session.dexEntries;
        byte[] metaBytes = session.metadata;
        // The output header mirrors the reader: magic, then the session metadata bytes, then the
        // body that writeProfile produces for that same metadata. A false result reports 5.
        if (src != null && metaBytes != null) {
            if (!session.supportsAot) {
                Checks.error("This device doesn't support aot. Did you call deviceSupportsAotProfile()?");
                return;
            }
            try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                bos.write(profileMagic);
                bos.write(metaBytes);
                boolean ok = DiagnosticsHelper.writeProfile(bos, metaBytes, src);
                if (!ok) {
                    cb.report(5, null);
                    session.dexEntries = null;
                } else {
                    session.profileBytes = bos.toByteArray();
                }
            } catch (IOException ioE4) {
                cb.report(7, ioE4);
            } catch (IllegalStateException stateE2) {
                cb.report(8, stateE2);
            }
            // Entries are cleared after every outcome, since only profileBytes is needed from here
            // on.
            session.dexEntries = null;
        }

        boolean success = false;
        byte[] profileData = session.profileBytes;
        if (profileData != null) {
            if (!session.supportsAot) {
                Checks.error("This device doesn't support aot. Did you call deviceSupportsAotProfile()?");
                return;
            }
            try {
                try (InputStream in = new ByteArrayInputStream(profileData);
                     OutputStream out = new FileOutputStream(session.file)) {
                    // Copies in 512-byte chunks until read returns -1.
                    byte[] buf = new byte[512];
                    while (true) {
                        int n = in.read(buf);
                        if (n <= 0) break;
                        out.write(buf, 0, n);
                    }
                    // Reports 1 inside the resource block, after the copy but before the streams
                    // close.
                    session.reportResult(1, null);
                }
                success = true;
            } catch (FileNotFoundException fnfE) {
                session.reportResult(6, fnfE);
            } catch (IOException ioE5) {
                session.reportResult(7, ioE5);
            } finally {
                // Drops both buffers whatever the outcome, so the encoded profile is not kept in
                // the session.
                session.profileBytes = null;
                session.dexEntries = null;
            }
        }

        // Example: diskOptimize false with a successful write stores the marker but saves state
        // false.
        if (success) {
            writeProfileMarker(pkgInfo, filesDir);
        }
        InstallStateStore.saveState(context, success && diskOptimize);
    }

    /**
     * Overwrites the marker with lastUpdateTime as an 8-byte big-endian long. A write error is
     * ignored, which only means the next run installs again.
     */
    public static void writeProfileMarker(PackageInfo pkgInfo, File filesDir) {
        File marker = new File(filesDir, "profileinstaller_profileWrittenFor_lastUpdateTime.dat");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(marker))) {
            out.writeLong(pkgInfo.lastUpdateTime);
        } catch (IOException ignored) {
        }
    }

    /**
     * The lookup and the handler call share one try. If either throws, the failure becomes the
     * cause of a new RuntimeException that carries the original as suppressed, unless both are the
     * same object, and the result goes to ProfileIo.resumeWithException. When no handler is
     * present, the original exception goes there unchanged.
     */
    public static final void handleCoroutineException(ExecutionContext context, Throwable exception) {
        try {
            CoroutineExceptionHandler handler = (CoroutineExceptionHandler) context.get(CoroutineKeys.EXCEPTION_HANDLER_KEY);
            if (handler != null) {
                handler.handleException(exception);
                return;
            }
        } catch (Throwable handlerException) {
            if (exception != handlerException) {
                RuntimeException combined = new RuntimeException("Exception while trying to handle coroutine exception", handlerException);
                addSuppressedSafely(combined, exception);
                exception = combined;
            }
            ProfileIo.resumeWithException(context, exception);
            return;
        }
        ProfileIo.resumeWithException(context, exception);
    }

    /**
     * Produces toString plus @ and the identity hash in hex, for example MyCont@1b6d3586. If
     * toString throws, the class name replaces it; intercepted continuations use their own
     * toString.
     */
    public static final String toDebugString(Continuation continuation) {
        if (continuation instanceof InterceptedContinuation) {
            return continuation.toString();
        }
        Object result;
        try {
            result = continuation + "@" + identityHex(continuation);
        } catch (Throwable t) {
            result = new Failure(t);
        }
        if (FailureUtils.getFailureCause(result) != null) {
            result = continuation.getClass().getName() + "@" + identityHex(continuation);
        }
        return (String) result;
    }

    public static final String identityHex(Object o) {
        // Uses the identity hash, so an overridden hashCode cannot change the text.
        return Integer.toHexString(System.identityHashCode(o));
    }

    // Walks the segment list, appending new segments until one with at least the requested id is found.
    public static final Object findOrCreateSegment(long id, SegmentHead start) {
        Segment segment = start;
        SegmentFactory factory = SegmentFactory.INSTANCE;
        while (true) {
            long currentId = segment.id;
            // A removed segment is passed over even when its id is high enough.
            if (currentId >= id && !segment.isRemoved()) {
                return segment;
            }
            AtomicReferenceFieldUpdater updater = SegmentLinkFields.nextUpdater;
            Object nextCandidate = updater.get(segment);
            // CLOSED is returned in place of a segment, so callers must test for it by identity.
            if (nextCandidate == CLOSED) {
                return CLOSED;
            }
            Segment nextField = (Segment) nextCandidate;
            if (nextField != null) {
                segment = nextField;
                continue;
            }
            // The new segment gets the next id and the current one as its argument. Example: from
            // id 0 with no successors, asking for 3 creates 1, 2 and 3 on successive passes and
            // returns 3.
            Segment created = (Segment) factory.createSegment(currentId + 1L, segment);
            do {
                // Only one thread can link a successor. The winner re-runs remove on a segment
                // removed meanwhile; a loser retries only while next is still null, and otherwise
                // its candidate is dropped and the outer loop follows the winner's link.
                if (updater.compareAndSet(segment, null, created)) {
                    if (segment.isRemoved()) {
                        segment.remove();
                    }
                    segment = created;
                    break;
                }
            } while (updater.get(segment) == null);
        }
    }

    /**
     * The interception is done once and cached in dc.intercepted. With no interceptor in the
     * context, dc itself is cached and returned; any other continuation type is returned as is.
     */
    public static Continuation getOrCreateCancellableContinuation(Continuation continuation) {
        InterceptableContinuation dc = continuation instanceof InterceptableContinuation ? (InterceptableContinuation) continuation : null;
        if (dc != null) {
            Continuation existing = dc.intercepted;
            if (existing == null) {
                ExecutionContext ctx = dc.context;
                Dispatcher interceptor = (Dispatcher) ctx.get(CoroutineKeys.INTERCEPTOR_KEY);
                Continuation next = interceptor != null ? new InterceptedContinuation(interceptor, dc) : dc;
                dc.intercepted = next;
                return next;
            }
            return existing;
        }
        return continuation;
    }

    public static ExecutionContext combineContexts(ExecutionContext baseContext, ExecutionContext overlayContext) {
        // The identity test against the empty context avoids a fold when the overlay adds nothing.
        if (overlayContext == EmptyContext.INSTANCE) {
            return baseContext;
        }
        return (ExecutionContext) overlayContext.fold(baseContext, new ContextFolder(1));
    }

    /**
     * Null is a no-op. Without a cause, close errors propagate; with one, they are attached to the
     * cause as suppressed and swallowed, and the cause itself is not thrown here.
     */
    public static final void closeWithSuppressed(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            addSuppressedSafely(cause, closeFailure);
        }
    }

    public static final byte[] readAllBytes(InputStream input) throws IOException {
        // available() is only an estimate, so the buffer starts at 8192 bytes or more and grows as
        // needed.
        int size = Math.max(8192, input.available());
        ByteArrayOutputStream bos = new ByteArrayOutputStream(size);
        copyStream(input, bos);
        byte[] bytes = bos.toByteArray();
        return bytes;
    }

    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int read = input.read(buffer);
        // Runs until read returns -1; a zero-length read writes nothing and loops. Neither stream
        // is closed.
        while (read >= 0) {
            output.write(buffer, 0, read);
            read = input.read(buffer);
        }
    }

    /**
     * Example: 3 becomes 5 and 200 becomes 170. NaN fails both comparisons and is returned
     * unchanged.
     */
    public static float clampDimension(float value) {
        if (value < 5.0f) return 5.0f;
        if (value > 170.0f) return 170.0f;
        return value;
    }

    /**
     * Example: (15, 0, 10) gives 10 and (-2, 0, 10) gives 0; a min equal to max returns that
     * value, and (5, 10, 0) throws.
     */
    public static int coerceInRange(int value, int minimum, int maximum) {
        if (minimum > maximum) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + ".");
        } else if (value < minimum) {
            return minimum;
        } else {
            if (value > maximum) {
                return maximum;
            }
            return value;
        }
    }

    /**
     * Builds an ascending progression from start to endExclusive - 1 with step 1; example (2, 5)
     * covers 2, 3 and 4. MIN_VALUE returns EMPTY because subtracting one would wrap to MAX_VALUE.
     */
    public static IntProgression createReversedRange(int start, int endExclusive) {
        if (endExclusive <= Integer.MIN_VALUE) {
            return IntProgression.EMPTY;
        }
        return new IntProgression(start, endExclusive - 1, 1);
    }

    public static void registerGeneratedPlugins(FlutterEngine engine) {
        try {
            Class[] parameterTypes = new Class[]{FlutterEngine.class};
            // Reflection with a null receiver calls the static registerWith. Any Exception,
            // including a failure inside registerWith wrapped by invoke, is logged and swallowed,
            // while an Error still propagates.
            Method registerWithMethod = GeneratedPluginRegistrant.class.getDeclaredMethod("registerWith", parameterTypes);
            registerWithMethod.invoke(null, new Object[]{engine});
        } catch (Exception e) {
            Log.e("GeneratedPluginsRegister", "Tried to automatically register plugins with FlutterEngine (" + engine + ") but could not find or invoke the GeneratedPluginRegistrant.");
            Log.e("GeneratedPluginsRegister", "Received exception while registering", e);
        }
    }

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        // API 30 and later use the platform call. Older releases read, change and write back the
        // decor view's visibility flags, adding or clearing only the three layout flags and
        // keeping the others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            DecorFitsSystemWindows.apply(window, decorFitsSystemWindows);
        } else {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (decorFitsSystemWindows) {
                flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    public static final Pair createTaggedValue(String key, Object value) {
        return new Pair(key, value);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast does nothing at runtime and a checked exception leaves
        // unchanged. Callers write throw sneakyThrow(t) so the compiler treats the statement as
        // ending the path, although this method never returns.
        throw (T) thrown;
    }
}
