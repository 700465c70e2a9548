/*
 * Groups static helpers for four jobs: fetching and installing app updates, writing crash and exit
 * records and assembling a text diagnostic report, reading and writing dex profile data, and small
 * continuation and context utilities. On the update path, downloadUpdate or copyPickedApk places
 * an APK in an "updates" folder, and installApk hands it to the system installer through a
 * FileProvider URI. For crashes, writeCrashReport and collectExitReasons write files into
 * getCrashDir, and buildDiagnosticReport later reads them back with the stored settings and logs.
 * For profiles, readProfileFile and readProfileMetadata fill DexProfileEntry arrays, and
 * writeProfile serialises them through buildProfileBytes, writeEntryHeader, writeHotMethods and
 * writeFlagsBitmap, with resolveDexKey building each dex key.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract only because of its four instance operations; every other member is static and needs no
 * instance.
 */
public abstract class DiagnosticsHelper {
    /**
     * Marker objects that are compared by reference, so only these exact instances count as the
     * marker.
     */
    public static final MarkerToken RESUME_TOKEN_SENTINEL = new MarkerToken("RESUME_TOKEN", 3);

    /**
     * A zero-length array has no elements to change, so one shared instance can stand for every
     * empty result.
     */
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    public static final MarkerToken CONDITION_FALSE_SENTINEL = new MarkerToken("CONDITION_FALSE", 3);

    public static final byte[] PROFILE_MAGIC_1 = {112, 114, 111, 0};

    public static final byte[] PROFILE_MAGIC_2 = {112, 114, 109, 0};
    public static final MarkerToken NO_THREAD_ELEMENTS_SENTINEL = new MarkerToken("NO_THREAD_ELEMENTS", 3);

    public abstract DiagnosticsHelper copyWith(String name, Tag tag);

    public abstract void setAutoRestart(boolean enabled);

    public abstract void setEnabled(boolean enabled);

    public abstract Object getState();

    /**
     * Turns a raw count into a suspended-result object. A null result is first read from the
     * context through requireResult. The check against Integer.valueOf(0) compares references,
     * which works because boxed 0 comes from the small Integer cache. A zero count therefore maps
     * to NO_THREAD_ELEMENTS_SENTINEL. Any other Integer creates a SuspendedResult sized by that
     * count, and the context is folded into it with CAST_RESULT. Values of any other type reach
     * Checks.unreachable.
     */
    public static final Object wrapResult(ExecutionContext h, Object result) {
        if (result == null) {
            result = requireResult(h);
        }
        if (result == Integer.valueOf(0)) {
            return NO_THREAD_ELEMENTS_SENTINEL;
        }
        if (result instanceof Integer) {
            return h.fold(new SuspendedResult(((Number) result).intValue(), h), Combinator.CAST_RESULT);
        }
        Checks.unreachable();
        return null;
    }

    public static final void dispatchResult(ExecutionContext h, Object result) {
        // The sentinel that wrapResult returns for a zero count means there is nothing to
        // dispatch, so the method does nothing in that case.
        if (result != NO_THREAD_ELEMENTS_SENTINEL) {
            if (!(result instanceof SuspendedResult)) {
                h.fold(null, Combinator.NULL_RESULT).getClass();
                Checks.unreachable();
                return;
            }
            StackFrame[] frames = ((SuspendedResult) result).frames;
            int i = frames.length - 1;
            if (i >= 0) {
                StackFrame frame = frames[i];
                throw null;
            }
        }
    }

    /**
     * Folds the context starting from 0 with FIRST_ARGUMENT. The getClass call makes a null fold
     * result fail at once with a NullPointerException instead of later.
     */
    public static final Object requireResult(ExecutionContext h) {
        Object result = h.fold(0, Combinator.FIRST_ARGUMENT);
        result.getClass();
        return result;
    }

    // Drops every stack frame up to and including the last one of the given class.
    public static void trimStackTrace(RuntimeException error, String className) {
        StackTraceElement[] stackTrace = error.getStackTrace();
        int length = stackTrace.length;
        int lastIndex = -1;
        for (int i = 0; i < length; i++) {
            if (className.equals(stackTrace[i].getClassName())) {
                lastIndex = i;
            }
        }
        // lastIndex starts at -1, so when no frame matches, the increment gives 0 and the whole
        // trace is kept. For frames [A, B, A, C] and class A, the last match is at 2, so the trace
        // becomes [C].
        lastIndex++;
        error.setStackTrace(Arrays.copyOfRange(stackTrace, lastIndex, length));
    }

    /**
     * Null-tolerant equality: two nulls are equal, a null and a non-null are not, and otherwise
     * the first object's equals decides.
     */
    public static boolean areEqual(Object first, Object second) {
        if (first == null) {
            return second == null;
        }
        return first.equals(second);
    }

    /**
     * Returns an immutable one-element list. The value itself may be null; only the list reference
     * is null-checked.
     */
    public static List singletonList(Object value) {
        List list = Collections.singletonList(value);
        list.getClass();
        return list;
    }

    /**
     * Builds an UpdateCheckResult with both flags false, a zero number and four empty strings, and
     * puts the error text in the last argument.
     */
    public static UpdateCheckResult failedUpdateCheck(String error) {
        return new UpdateCheckResult(false, false, 0L, "", "", "", "", error);
    }

    /**
     * Converts a Java value into something org.json accepts. Null becomes JSONObject.NULL. JSON
     * arrays, JSON objects and the NULL marker pass through unchanged. Collections and arrays
     * become a JSONArray and maps become a JSONObject, with each element converted recursively.
     * Boxed primitives and strings are kept as they are. Any exception during conversion, such as
     * a ClassCastException from a non-String map key, makes the whole result null.
     */
    public static Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (!(value instanceof JSONArray)) {
            if (value instanceof JSONObject) {
                return value;
            }
            if (value.equals(JSONObject.NULL)) {
                return value;
            }
            try {
                if (value instanceof Collection) {
                    JSONArray array = new JSONArray();
                    for (Object item : (Collection) value) {
                        array.put(toJsonValue(item));
                    }
                    return array;
                }
                // Handles both primitive and object arrays through reflection, so an int[] of {1,
                // 2} becomes the JSON array [1,2].
                if (value.getClass().isArray()) {
                    JSONArray array2 = new JSONArray();
                    int length = Array.getLength(value);
                    for (int i = 0; i < length; i++) {
                        array2.put(toJsonValue(Array.get(value, i)));
                    }
                    return array2;
                }
                if (value instanceof Map) {
                    JSONObject obj = new JSONObject();
                    for (Map.Entry entry : (Set<Map.Entry>) ((Map) value).entrySet()) {
                        obj.put((String) entry.getKey(), toJsonValue(entry.getValue()));
                    }
                    return obj;
                }
                if ((value instanceof Boolean) || (value instanceof Byte) || (value instanceof Character) || (value instanceof Double) || (value instanceof Float) || (value instanceof Integer) || (value instanceof Long) || (value instanceof Short)) {
                    return value;
                }
                if (value instanceof String) {
                    return value;
                }
                // Other objects are kept only when their class sits in a java.* package, and then
                // as their toString text; for example a java.util.Date becomes its string form.
                // Any other class converts to null.
                if (!value.getClass().getPackage().getName().startsWith("java.")) {
                    return null;
                }
                return value.toString();
            } catch (Exception e) {
                return null;
            }
        }
        return value;
    }

    /**
     * Widens an int[] element by element into a new long[]. A long[] is returned as the same
     * array, not a copy. Any other value, including null, gives null.
     */
    public static long[] toLongArray(Serializable value) {
        if (value instanceof int[]) {
            int[] ints = (int[]) value;
            long[] longs = new long[ints.length];
            for (int i = 0; i < ints.length; i++) {
                longs[i] = ints[i];
            }
            return longs;
        }
        if (value instanceof long[]) {
            return (long[]) value;
        }
        return null;
    }

    /**
     * Reads a compressed metadata block whose layout is chosen by the version tag. The V1 layout
     * rejects the MAGIC_LEGACY_1 file type, then reads a 1-byte entry count and 4-byte
     * uncompressed and compressed sizes, inflates the payload and merges it through
     * readBaselineDexEntries. The V2 layout uses a 2-byte entry count and merges through
     * readProfileKeyEntries with the file type passed on. Any other version reports "Unsupported
     * meta version".
     */
    public static DexProfileEntry[] readProfileMetadata(FileInputStream stream, byte[] version, byte[] fileType, DexProfileEntry[] entries) throws IOException {
        byte[] metaMagicV1 = FileUtils.META_MAGIC_V1;
        if (Arrays.equals(version, metaMagicV1)) {
            if (Arrays.equals(FileUtils.MAGIC_LEGACY_1, fileType)) {
                Checks.error("Requires new Baseline Profile Metadata. Please rebuild the APK with Android Gradle Plugin 7.2 Canary 7 or higher");
                return null;
            }
            if (Arrays.equals(version, metaMagicV1)) {
                int entryCount = (int) ProfileIo.readUnsigned(stream, 1);
                long uncompressedSize = ProfileIo.readUnsigned(stream, 4);
                long compressedSize = ProfileIo.readUnsigned(stream, 4);
                byte[] bytes = ProfileIo.readCompressed(stream, (int) compressedSize, (int) uncompressedSize);
                // One extra read must hit end of stream (or a zero byte); any other byte means
                // trailing data and is reported as an error. This read consumes that byte from the
                // caller's stream.
                int unparsedSize = stream.read();
                if (unparsedSize <= 0) {
                    try (ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes)) {
                        return readBaselineDexEntries(byteStream, entryCount, entries);
                    }
                }
                Checks.error("Content found after the end of file");
                return null;
            }
            Checks.error("Unsupported meta version");
            return null;
        }
        if (Arrays.equals(version, FileUtils.META_MAGIC_V2)) {
            int entryCount2 = (int) ProfileIo.readUnsigned(stream, 2);
            long uncompressedSize2 = ProfileIo.readUnsigned(stream, 4);
            long compressedSize2 = ProfileIo.readUnsigned(stream, 4);
            byte[] bytes2 = ProfileIo.readCompressed(stream, (int) compressedSize2, (int) uncompressedSize2);
            int unparsedSize2 = stream.read();
            if (unparsedSize2 <= 0) {
                try (ByteArrayInputStream byteStream2 = new ByteArrayInputStream(bytes2)) {
                    return readProfileKeyEntries(byteStream2, fileType, entryCount2, entries);
                }
            }
            Checks.error("Content found after the end of file");
            return null;
        }
        Checks.error("Unsupported meta version");
        return null;
    }

    /**
     * Fetches an APK into filesDir/updates/update.apk, first deleting every file already in that
     * folder so only the newest download remains. It allows 15 s to connect and 60 s per read.
     * Only HTTP(S) URLs work, because of the cast to HttpURLConnection. The connection is
     * disconnected on every exit path, and on failure each stream is closed with the original
     * error kept as the primary one. When a hash is given, the written file is checked against it
     * before being returned.
     */
    public static File downloadUpdate(Context context, String urlString, String expectedSha256) throws IOException, NoSuchAlgorithmException {
        context.getClass();
        File dir = new File(context.getFilesDir(), "updates");
        dir.mkdirs();
        File[] listFiles = dir.listFiles();
        if (listFiles != null) {
            for (File f : listFiles) {
                f.delete();
            }
        }
        File out = new File(dir, "update.apk");
        URLConnection openConnection = new URL(urlString).openConnection();
        openConnection.getClass();
        HttpURLConnection connection = (HttpURLConnection) openConnection;
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        connection.setInstanceFollowRedirects(true);
        InputStream in;
        try {
            int responseCode = connection.getResponseCode();
            // Only 2xx codes pass: 204 is accepted, while 304 or 404 throws with the code in the
            // message.
            if (200 > responseCode || responseCode >= 300) {
                throw new IllegalStateException(("HTTP " + connection.getResponseCode()).toString());
            }
            in = connection.getInputStream();
        } catch (Throwable th) {
            connection.disconnect();
            throw th;
        }
        try {
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(out);
                try {
                    AppIntegrityGuard.copyStream(in, fileOutputStream);
                } catch (Throwable th) {
                    AppIntegrityGuard.closeWithSuppressed(fileOutputStream, th);
                    throw th;
                }
                fileOutputStream.close();
            } catch (Throwable th) {
                AppIntegrityGuard.closeWithSuppressed(in, th);
                throw th;
            }
            in.close();
        } catch (Throwable th) {
            connection.disconnect();
            throw th;
        }
        connection.disconnect();
        // A null or blank expected hash skips verification entirely, and the unchecked file is
        // returned.
        if (!StringUtils.isBlank(expectedSha256)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            FileInputStream fis = new FileInputStream(out);
            try {
                // Hashes the file in 64 KiB chunks so large APKs are never held in memory all at
                // once.
                byte[] buffer = new byte[65536];
                while (true) {
                    int read = fis.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    digest.update(buffer, 0, read);
                }
            } catch (Throwable th) {
                AppIntegrityGuard.closeWithSuppressed(fis, th);
                throw th;
            }
            fis.close();
            byte[] digestBytes = digest.digest();
            digestBytes.getClass();
            StringBuilder builder = new StringBuilder();
            ((Appendable) builder).append((CharSequence) "");
            int h = 0;
            int length = digestBytes.length;
            for (int i = 0; i < length; i++) {
                // Each byte becomes two lowercase hex digits; a Byte argument to %02x prints as
                // unsigned, so -1 gives "ff". A 32-byte digest yields 64 characters.
                byte b = digestBytes[i];
                h++;
                if (h > 1) {
                    ((Appendable) builder).append((CharSequence) "");
                }
                ((Appendable) builder).append((CharSequence) String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
            }
            ((Appendable) builder).append((CharSequence) "");
            // The comparison ignores case, so an uppercase expected hash also matches. On a
            // mismatch the file is deleted before the error, so no unverified APK is left behind.
            if (!builder.toString().equalsIgnoreCase(expectedSha256)) {
                out.delete();
                Checks.error("sha256 mismatch");
                return null;
            }
        }
        Log.i("TSON/Update", "下载完成：" + out.length() + " 字节");
        return out;
    }

    /**
     * Opens the system installer for the APK and returns true once the activity starts, which says
     * nothing about whether installation succeeds. The URI authority is the package name plus
     * ".fileprovider", so the file must sit in a path that this provider exposes, or getUriForFile
     * throws. The read grant lets the installer open the content URI, and NEW_TASK is needed when
     * the context is not an Activity. A throwable is caught and wrapped in Failure; when a failure
     * cause is found, it is logged and the method returns false.
     */
    public static boolean installApk(Context context, File apk) {
        context.getClass();
        apk.getClass();
        Object result;
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            result = Boolean.TRUE;
        } catch (Throwable th) {
            result = new Failure(th);
        }
        Throwable error = FailureUtils.getFailureCause(result);
        if (error != null) {
            Log.e("TSON/Update", "调起安装器失败：" + error.getMessage());
            result = Boolean.FALSE;
        }
        return (Boolean) result;
    }

    /**
     * Opens the per-app "install unknown apps" settings screen for this package and returns false
     * if starting the activity throws.
     */
    public static boolean openUnknownSourcesSettings(Context context) {
        context.getClass();
        Object result;
        try {
            Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES")
                    .setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            result = Boolean.TRUE;
        } catch (Throwable th) {
            result = new Failure(th);
        }
        return (Boolean) (FailureUtils.getFailureCause(result) != null ? Boolean.FALSE : result);
    }

    /**
     * Copies a user-picked content URI into cacheDir/updates/picked.apk, after clearing that
     * folder. This is a different folder from the filesDir one used by downloadUpdate. A null
     * stream from the content resolver is reported as an unreadable file.
     */
    public static File copyPickedApk(Context context, Uri uri) throws IOException {
        File dir = new File(context.getCacheDir(), "updates");
        dir.mkdirs();
        File[] listFiles = dir.listFiles();
        if (listFiles != null) {
            for (File f : listFiles) {
                f.delete();
            }
        }
        File out = new File(dir, "picked.apk");
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in != null) {
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(out);
                try {
                    AppIntegrityGuard.copyStream(in, fileOutputStream);
                } catch (Throwable th) {
                    AppIntegrityGuard.closeWithSuppressed(fileOutputStream, th);
                    throw th;
                }
                fileOutputStream.close();
            } catch (Throwable th) {
                AppIntegrityGuard.closeWithSuppressed(in, th);
                throw th;
            }
            in.close();
            return out;
        }
        Checks.error("无法读取所选文件");
        return null;
    }

    /**
     * Fetches a whole response body as UTF-8 text with 8 s connect and read timeouts. Non-2xx
     * codes throw IllegalStateException, and the connection is disconnected on every path.
     */
    public static String fetchText(String urlString) throws IOException {
        URLConnection openConnection = new URL(urlString).openConnection();
        openConnection.getClass();
        HttpURLConnection connection = (HttpURLConnection) openConnection;
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        connection.setInstanceFollowRedirects(true);
        InputStream in;
        try {
            int responseCode = connection.getResponseCode();
            if (200 > responseCode || responseCode >= 300) {
                throw new IllegalStateException(("HTTP " + connection.getResponseCode()).toString());
            }
            in = connection.getInputStream();
        } catch (Throwable th) {
            connection.disconnect();
            throw th;
        }
        String str;
        try {
            try {
                byte[] bytes = AppIntegrityGuard.readAllBytes(in);
                Charset charset = StandardCharsets.UTF_8;
                str = new String(bytes, charset);
            } catch (Throwable th) {
                AppIntegrityGuard.closeWithSuppressed(in, th);
                throw th;
            }
            in.close();
        } catch (Throwable th) {
            connection.disconnect();
            throw th;
        }
        connection.disconnect();
        return str;
    }

    /**
     * Builds the plain-text report in a fixed order: header and device, permission states,
     * heartbeat age, configuration summary, the tamper log, quiz logs, up to five crash files, and
     * then the event lines. Each part reads current values from ControlStore and the crash folder,
     * so the report reflects the moment it is built. An empty section gets a placeholder line
     * instead of being left out.
     */
    public static String buildDiagnosticReport(Context context, String version) throws JSONException {
        StringBuilder sb = new StringBuilder();
        sb.append("答时 · 诊断报告\n");
        sb.append("生成时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + '\n');
        sb.append("版本：".concat(version) + '\n');
        sb.append("设备：" + Build.MANUFACTURER + " " + Build.MODEL + '\n');
        sb.append("系统：" + ("Android " + Build.VERSION.RELEASE + "（API " + Build.VERSION.SDK_INT + "）") + '\n');
        sb.append("\n权限状态\n");
        sb.append("  无障碍服务：".concat(ControlStore.isAccessibilityEnabled(context) ? "已开启" : "未开启") + '\n');
        sb.append("  使用情况访问：".concat(ControlStore.hasUsageStatsPermission(context) ? "已开启" : "未开启") + '\n');
        sb.append("  电池不受限：".concat(ControlStore.isIgnoringBatteryOptimizations(context) ? "是" : "否") + '\n');
        sb.append("  守护服务在跑：".concat(ControlStore.ready ? "是" : "否") + '\n');
        long heartbeatAt = ControlStore.prefs().getLong("heartbeat_at", 0L);
        long ageMs;
        // A missing or zero heartbeat gives -1, which prints as never. A heartbeat stamped in the
        // future is clamped to 0 so a clock set back never prints a negative age. Ages are whole
        // seconds: 90 500 ms prints as 90.
        if (heartbeatAt <= 0L) {
            ageMs = -1L;
        } else {
            ageMs = System.currentTimeMillis() - heartbeatAt;
            if (ageMs < 0L) {
                ageMs = 0L;
            }
        }
        sb.append("  上次心跳：".concat(ageMs < 0L ? "从未" : ageMs / 1000L + " 秒前") + '\n');
        sb.append("\n配置概览（不含密码与密钥）\n");
        sb.append("  受管控应用：" + ControlStore.getApps().size() + " 个" + '\n');
        for (AppRule a : (List<AppRule>) ControlStore.getApps()) {
            sb.append("    - " + a.pkg + "（每 " + a.intervalMin + " 分钟）" + '\n');
        }
        sb.append("  今日额度：" + ControlStore.getDailyLimitMin() + " 分钟" + '\n');
        // Prints the allowed window as H:MM. The end comes from the weekend or weekday key,
        // defaults to 1440 and is clamped to 0..1440, so 1440 shows as 24:00 and 450 as 7:30. The
        // current time is read separately for each part, so a call right at midnight could mix two
        // days.
        sb.append("  允许时段：" + (ControlStore.getWindowStartMin(System.currentTimeMillis()) / 60) + ":" + String.format("%02d", Arrays.copyOf(new Object[]{Integer.valueOf(ControlStore.getWindowStartMin(System.currentTimeMillis()) % 60)}, 1)) + " - " + ((ControlStore.isWeekend(System.currentTimeMillis()) ? AppIntegrityGuard.coerceInRange(ControlStore.prefs().getInt("weekend_to_min", 1440), 0, 1440) : AppIntegrityGuard.coerceInRange(ControlStore.prefs().getInt("weekday_to_min", 1440), 0, 1440)) / 60) + ":" + String.format("%02d", Arrays.copyOf(new Object[]{Integer.valueOf((ControlStore.isWeekend(System.currentTimeMillis()) ? AppIntegrityGuard.coerceInRange(ControlStore.prefs().getInt("weekend_to_min", 1440), 0, 1440) : AppIntegrityGuard.coerceInRange(ControlStore.prefs().getInt("weekday_to_min", 1440), 0, 1440)) % 60)}, 1)) + '\n');
        // Integer division floors the usage, so 119 999 ms shows as 1 minute.
        sb.append("  今日已用：" + (ControlStore.getDailyUsedMs() / 60000) + " 分钟" + '\n');
        sb.append("  科目 / 年级：" + ControlStore.getSubject() + " / " + ControlStore.getGrade() + '\n');
        // This line has no newline; the "\n\n" that follows ends it and leaves one blank line
        // before the next heading.
        sb.append("  AI 出题：".concat(ControlStore.prefs().getBoolean("ai_enabled", false) ? "已开启" : "关闭"));
        sb.append("\n\n异常记录（最近 20 条）\n");
        // Takes the first 20 tamper events in the order getTamperLog returns them; the loop after
        // the placeholder adds nothing when the list is empty.
        List tampers = CollectionUtils.take(ControlStore.getTamperLog(), 20);
        if (tampers.isEmpty()) {
            sb.append("  （无）\n");
        }
        Iterator it = tampers.iterator();
        while (it.hasNext()) {
            TamperEvent e = (TamperEvent) it.next();
            sb.append("  " + new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(new Date(e.ts)) + " " + e.kind + " " + e.detail + '\n');
        }
        sb.append("\n答题记录（最近 30 条）\n");
        List logs = CollectionUtils.take(ControlStore.getQuizLogs(), 30);
        if (logs.isEmpty()) {
            sb.append("  （无）\n");
        }
        Iterator it2 = logs.iterator();
        while (it2.hasNext()) {
            QuizLogEntry q = (QuizLogEntry) it2.next();
            String str = new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(new Date(q.ts));
            // Newlines in the question stem are replaced with spaces so each record stays on one
            // report line, and only its first 20 characters are kept.
            String content = q.stem.replace('\n', ' ');
            content.getClass();
            sb.append("  " + str + " " + q.label + " " + (q.ok ? "对" : "错") + " " + StringUtils.take(content, 20) + '\n');
        }
        sb.append("\n崩溃与卡死记录（最近 5 条，按时间倒序）\n");
        File dir = getCrashDir(context);
        File[] listFiles = dir.listFiles();
        // Crash files are sorted with the REVERSED comparator and cut to five. With names written
        // by writeCrashReport as crash-yyyyMMdd-HHmmss-SSS-kind, a reversed name order puts the
        // newest first. When listFiles returns null, an empty list is used instead.
        List files = listFiles != null ? CollectionUtils.take(ArrayUtils.sortedList(listFiles, OrderComparator.REVERSED), 5) : EmptyReadOnlyList.INSTANCE;
        if (files.isEmpty()) {
            sb.append("  （无）\n");
        }
        Iterator it3 = files.iterator();
        while (it3.hasNext()) {
            File f = (File) it3.next();
            sb.append('\n');
            sb.append("····· " + f.getName() + " ·····");
            sb.append('\n');
            Object text;
            try {
                text = IoUtils.readText(f);
            } catch (Throwable th) {
                text = new Failure(th);
            }
            // A file that cannot be read shows a placeholder, so one bad file does not stop the
            // report.
            if (text instanceof Failure) {
                text = "（读取失败）";
            }
            sb.append((String) text);
            sb.append('\n');
        }
        sb.append("\n事件日志（最近 40 条）\n");
        Iterator it4 = ControlStore.getEvents().iterator();
        while (it4.hasNext()) {
            sb.append("  " + ((String) it4.next()));
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Posts a high-importance alert, first creating its channel if it does not exist yet. The
     * fixed id 1002 makes each new alert replace the previous one instead of stacking. Tapping
     * opens the launcher activity when the package has one. FLAG_IMMUTABLE is needed for
     * PendingIntents on newer Android releases, and FLAG_UPDATE_CURRENT refreshes an existing
     * intent. Any throwable, including a missing notification service, is swallowed.
     */
    public static void showGuardStoppedNotification(Service service, String detail) {
        try {
            Object systemService = service.getSystemService("notification");
            NotificationManager nm;
            if (systemService instanceof NotificationManager) {
                nm = (NotificationManager) systemService;
            } else {
                nm = null;
            }
            if (nm != null) {
                if (nm.getNotificationChannel("tostudyornot_alert") == null) {
                    NotificationChannel channel = new NotificationChannel("tostudyornot_alert", "管控失效告警", NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription("无障碍被关闭、计时服务被系统清理时提醒家长");
                    channel.setShowBadge(true);
                    nm.createNotificationChannel(channel);
                }
                Notification.Builder builder = new Notification.Builder(service, "tostudyornot_alert");
                builder.setContentTitle("答时已停止守护").setContentText(detail).setStyle(new Notification.BigTextStyle().bigText(detail.concat("\n点此打开「答时」，首页会告诉你差哪一步。"))).setSmallIcon(android.R.drawable.stat_sys_warning).setAutoCancel(true).setOngoing(false);
                Intent launchIntent = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
                if (launchIntent != null) {
                    builder.setContentIntent(PendingIntent.getActivity(service, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                }
                nm.notify(1002, builder.build());
            }
        } catch (Throwable th) {
            // Notification failures are ignored.
        }
    }

    /**
     * Writes one report named crash-<stamp>-<kind>.txt. If that name already exists, it adds -1,
     * -2 and so on until the name is free. The text is a short header, a --- line and then the
     * body, passed through StringUtils.take with a limit of 65536. Afterwards the folder is
     * trimmed to five files.
     */
    public static void writeCrashReport(File dir, String kind, String body) throws IOException {
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        File f = new File(dir, "crash-" + stamp + "-" + kind + ".txt");
        int n = 1;
        while (f.exists()) {
            f = new File(dir, "crash-" + stamp + "-" + kind + "-" + n + ".txt");
            n++;
        }
        String contentBuilder = "kind: ".concat(kind) + "\n" + "time: " + stamp + "\n" + "device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n" + "android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")" + "\n---\n" +
                body;
        IoUtils.writeText(f, StringUtils.take(contentBuilder, 65536));
        Log.e("TSON/Crash", "已记录崩溃：" + f.getName());
        File[] listFiles = dir.listFiles();
        if (listFiles != null) {
            // The natural order sorts names, and the millisecond stamp comes right after the
            // crash- prefix, so the oldest files come first. With 7 files, the first 2 are deleted
            // and the newest 5 stay.
            List files = ArrayUtils.sortedList(listFiles, OrderComparator.NATURAL);
            if (files.size() > 5) {
                Iterator it = CollectionUtils.take(files, files.size() - 5).iterator();
                while (it.hasNext()) {
                    ((File) it.next()).delete();
                }
            }
        }
    }

    // Writes a crash report for each process exit not recorded before and remembers its timestamp.
    public static void collectExitReasons(Context context) {
        // ApplicationExitInfo exists only from Android 11 (API 30), so older devices record
        // nothing here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        Object systemService = context.getSystemService("activity");
        ActivityManager am = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
        if (am == null) {
            return;
        }
        Object result;
        try {
            // Any throwable while fetching the exit list counts as having no list, and the method
            // returns quietly.
            result = ReflectionInvoker.invoke(am, context.getPackageName());
        } catch (Throwable th) {
            result = new Failure(th);
        }
        List infos = (List) (result instanceof Failure ? null : result);
        if (infos == null || infos.isEmpty()) {
            return;
        }
        Set seen = ControlStore.getExitSeen();
        ArrayList fresh = new ArrayList<>();
        for (Object next : infos) {
            ApplicationExitInfo info = (ApplicationExitInfo) next;
            // Exits with a zero or negative timestamp are ignored, and so are timestamps already
            // stored in the seen set; this keeps repeated calls from writing the same exit twice.
            if (info.getTimestamp() > 0L && !seen.contains(info.getTimestamp())) {
                fresh.add(next);
            }
        }
        if (fresh.isEmpty()) {
            return;
        }
        File dir = getCrashDir(context);
        for (Object next : fresh) {
            ApplicationExitInfo info2 = (ApplicationExitInfo) next;
            String kind;
            // Only signals, low memory, native crashes, ANRs and resource overuse produce a file.
            // Other reasons, including a Java crash, write nothing here, but their timestamps are
            // still remembered below.
            switch (info2.getReason()) {
                case ApplicationExitInfo.REASON_SIGNALED:
                    kind = "signaled";
                    break;
                case ApplicationExitInfo.REASON_LOW_MEMORY:
                    kind = "low-memory";
                    break;
                case ApplicationExitInfo.REASON_CRASH_NATIVE:
                    kind = "native-crash";
                    break;
                case ApplicationExitInfo.REASON_ANR:
                    kind = "anr";
                    break;
                case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
                    kind = "resource";
                    break;
                default:
                    kind = null;
                    break;
            }
            if (kind == null) {
                continue;
            }
            try {
                writeCrashReport(dir, kind, describeExitInfo(info2));
            } catch (Throwable th) {
                // A failed report must not stop the remaining ones.
            }
        }
        // Timestamps of every fresh exit are merged with the stored ones, de-duplicated in
        // first-seen order, sorted with the REVERSED comparator and cut to 40 before saving, so
        // the stored list stays bounded. For example, 38 stored plus 5 new gives 43 values, of
        // which 40 are kept.
        ArrayList timestamps = new ArrayList<>(CollectionUtils.sizeOrDefault(fresh));
        for (Object next : fresh) {
            timestamps.add(Long.valueOf(((ApplicationExitInfo) next).getTimestamp()));
        }
        List merged = CollectionUtils.plus(timestamps, ControlStore.getExitSeen());
        List updated = CollectionUtils.take(CollectionUtils.sortedWith(CollectionUtils.toList(new LinkedHashSet<>(merged)), OrderComparator.REVERSED), 40);
        ControlStore.prefs().edit().putString("exit_seen", CollectionUtils.joinToString(updated, ",", null, null, null, 62)).apply();
    }

    /**
     * Formats a thread name, the exception class and message, a blank line and the full trace.
     * Log.getStackTraceString returns an empty string when the throwable chain contains an
     * UnknownHostException, so such reports carry no trace.
     */
    public static String formatCrashDetails(String threadName, Throwable error) {
        return "thread: ".concat(threadName) + "\n" + ("exception: " + error.getClass().getName() + ": " + error.getMessage()) +
                "\n\n" + Log.getStackTraceString(error) + "\n";
    }

    /**
     * Returns filesDir/crash and creates it on every call. A false result from mkdirs, as when the
     * folder already exists, is ignored.
     */
    public static File getCrashDir(Context context) {
        File filesDir = context.getFilesDir();
        filesDir.getClass();
        File dir = new File(filesDir, "crash");
        dir.mkdirs();
        return dir;
    }

    /**
     * Renders one exit record as text. It gives the reason as a label and as its number, with
     * unknown codes shown as their number in parentheses. It adds the local time of the exit,
     * importance, PSS and RSS in KB, and the description if it is non-blank. When the system keeps
     * a trace stream, its UTF-8 text is appended; a missing, blank or unreadable trace simply
     * leaves that section out.
     */
    public static String describeExitInfo(ApplicationExitInfo info) {
        StringBuilder sb = new StringBuilder();
        int reason = info.getReason();
        String reasonText;
        switch (reason) {
            case ApplicationExitInfo.REASON_UNKNOWN:
                reasonText = "未知";
                break;
            case ApplicationExitInfo.REASON_EXIT_SELF:
                reasonText = "自行退出";
                break;
            case ApplicationExitInfo.REASON_SIGNALED:
                reasonText = "被信号杀死";
                break;
            case ApplicationExitInfo.REASON_LOW_MEMORY:
                reasonText = "内存不足被杀";
                break;
            case ApplicationExitInfo.REASON_CRASH:
                reasonText = "Java 崩溃";
                break;
            case ApplicationExitInfo.REASON_CRASH_NATIVE:
                reasonText = "原生崩溃";
                break;
            case ApplicationExitInfo.REASON_ANR:
                reasonText = "ANR（卡死）";
                break;
            case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE:
                reasonText = "初始化失败";
                break;
            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
                reasonText = "资源超限";
                break;
            case ApplicationExitInfo.REASON_USER_REQUESTED:
                reasonText = "用户主动关闭";
                break;
            case ApplicationExitInfo.REASON_USER_STOPPED:
                reasonText = "用户强行停止";
                break;
            case ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE:
                reasonText = "应用被改动";
                break;
            case ApplicationExitInfo.REASON_PACKAGE_UPDATED:
                reasonText = "应用被更新";
                break;
            default:
                reasonText = "其它(" + reason + ")";
                break;
        }
        sb.append("reason: " + reasonText + "（" + info.getReason() + "）");
        sb.append('\n');
        sb.append("at: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(info.getTimestamp())));
        sb.append('\n');
        sb.append("importance: " + info.getImportance());
        sb.append('\n');
        sb.append("pss/rss: " + info.getPss() + "KB / " + info.getRss() + "KB");
        sb.append('\n');
        String desc = info.getDescription();
        if (desc != null && !StringUtils.isBlank(desc)) {
            sb.append("description: ".concat(desc));
            sb.append('\n');
        }
        Object traceResult;
        try {
            InputStream in = info.getTraceInputStream();
            if (in == null) {
                traceResult = null;
            } else {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8), 8192);
                try {
                    traceResult = IoUtils.readText(bufferedReader);
                } catch (Throwable th) {
                    AppIntegrityGuard.closeWithSuppressed(bufferedReader, th);
                    throw th;
                }
                bufferedReader.close();
            }
        } catch (Throwable th) {
            traceResult = new Failure(th);
        }
        String trace = (String) (traceResult instanceof Failure ? null : traceResult);
        if (trace != null && !StringUtils.isBlank(trace)) {
            sb.append("\n--- trace ---\n");
            sb.append(trace);
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Uses the first track whose MIME type starts with image/, reading its optional
     * rotation-degrees (default 0). For 90 or 270 degrees, width and height are swapped: a stored
     * 4000×3000 image rotated 90 becomes 3000×4000. Without an image track, imageInfo stays
     * untouched, and extractor exceptions are only logged.
     */
    public static void readHeifOrientation(ImageInfo imageInfo, MediaExtractor mediaExtractor) {
        try {
            int rotation = 0;
            int trackCount = mediaExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString("mime");
                if (mime != null && mime.startsWith("image/")) {
                    if (format.containsKey("rotation-degrees")) {
                        rotation = format.getInteger("rotation-degrees");
                    }
                    int width = imageInfo.storedWidth;
                    int height = imageInfo.storedHeight;
                    boolean isRotated = rotation == 90 || rotation == 270;
                    imageInfo.width = isRotated ? height : width;
                    imageInfo.height = isRotated ? width : height;
                    imageInfo.rotation = rotation;
                    return;
                }
            }
        } catch (Exception e) {
            Log.e("MediaMetadataReader", "Failed to decode HEIF image using MediaExtractor", e);
        }
    }

    /**
     * Requires the exact return class: a method returning a subclass of the wanted type does not
     * match. A null from the provider throws through the getClass check.
     */
    public static boolean returnsType(Method method, ClassProvider getWanted) {
        Class wanted = getWanted.get();
        wanted.getClass();
        return method.getReturnType().equals(wanted);
    }

    public static final boolean hasMethod(String className, ClickCallback methodExists) {
        try {
            // The check may throw these checked exceptions without declaring them.
            if (false) {
                throw (ClassNotFoundException) null;
            }
            if (false) {
                throw (NoSuchMethodException) null;
            }
            // A false check logs only the class name, while the two reflection exceptions log it
            // with a prefix. Every one of these paths returns false, and any other exception
            // propagates.
            boolean hasReturn = (Boolean) methodExists.invoke();
            if (!hasReturn) {
                Log.e("ReflectionGuard", className);
            }
            return hasReturn;
        } catch (ClassNotFoundException e) {
            Log.e("ReflectionGuard", "ClassNotFound: ".concat(className));
        } catch (NoSuchMethodException e) {
            Log.e("ReflectionGuard", "NoSuchMethod: ".concat(className));
        }
        return false;
    }

    /**
     * Null-checks the context before combining, so a null fails here instead of inside
     * combineContexts.
     */
    public static ExecutionContext plusContext(ContextElement element, ExecutionContext h) {
        h.getClass();
        return AppIntegrityGuard.combineContexts(element, h);
    }

    /**
     * Returns a CancellableTask for the continuation, reusing one parked on a ReusableContinuation
     * when possible. Plain continuations always get a new task in mode 1. For a reusable one, the
     * state field is claimed with the REUSABLE_CLAIMED marker. A parked task is taken by
     * compare-and-set, so only one caller can win it. A null state is claimed with no task to
     * reuse, which leads to a new task in mode 2.
     */
    public static final CancellableTask getOrCreateCancellable(Resumable continuation) {
        if (!(continuation instanceof ReusableContinuation)) {
            return new CancellableTask(continuation, 1);
        }
        ReusableContinuation reusable = (ReusableContinuation) continuation;
        MarkerToken claimed = FileUtils.REUSABLE_CLAIMED;
        AtomicReferenceFieldUpdater updater = ReusableContinuation.REUSABLE_STATE;
        CancellableTask result;
        CancellableTask claimedTask;
        outer:
        while (true) {
            Object state = updater.get(reusable);
            result = null;
            if (state == null) {
                updater.set(reusable, claimed);
                claimedTask = null;
                break;
            }
            // If the compare-and-set fails because another thread changed the state, the inner
            // loop exits and the outer loop rereads the new state.
            if (state instanceof CancellableTask) {
                do {
                    if (updater.compareAndSet(reusable, state, claimed)) {
                        claimedTask = (CancellableTask) state;
                        break outer;
                    }
                } while (updater.get(reusable) == state);
                continue;
            }
            // When the state is already the claimed marker or a Throwable, nothing is thrown, and
            // the loop keeps rereading until another thread changes the state; any other value is
            // reported as inconsistent.
            if (state != claimed && !(state instanceof Throwable)) {
                Checks.illegalState("Inconsistent state ", state);
                return null;
            }
        }
        if (claimedTask != null) {
            AtomicReferenceFieldUpdater stateUpdater = CancellableTask.STATE;
            Object taskState = stateUpdater.get(claimedTask);
            // A claimed task that finished with an idempotent resume is detached and a new task is
            // created instead. Otherwise its decision and state fields are reset to their starting
            // values so it can run again.
            if (taskState instanceof CompletedContinuation && ((CompletedContinuation) taskState).idempotentResume != null) {
                claimedTask.detach();
            } else {
                CancellableTask.DECISION.set(claimedTask, 536870911);
                stateUpdater.set(claimedTask, ActiveState.INSTANCE);
                result = claimedTask;
            }
            if (result != null) {
                return result;
            }
        }
        return new CancellableTask(continuation, 2);
    }

    /**
     * The CLOSED marker has no segment to return and is reported as an error; any other value is
     * cast, so a non-Segment value throws ClassCastException.
     */
    public static final Segment toSegment(Object value) {
        if (value != AppIntegrityGuard.CLOSED) {
            return (Segment) value;
        }
        Checks.error("Does not contain segment");
        return null;
    }

    public static final boolean isSegmentClosed(Object value) {
        return value == AppIntegrityGuard.CLOSED;
    }

    /**
     * Reads this app's manifest meta-data and native library directory. For each of the two
     * returned values, the primary key wins and its alias is read only when the primary is absent.
     * A missing meta-data bundle gives null values. The lookup of the app's own package is not
     * expected to fail, so NameNotFoundException is rethrown unchecked.
     */
    public static ManifestConfig readManifestConfig(Context context) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        BaseBundle metaData = applicationInfo.metaData;
        String firstKey = MetaDataKey.FIRST.key;
        String firstAlias = MetaDataKey.FIRST_ALIAS.key;
        String secondValue = null;
        String firstValue;
        if (metaData == null) {
            firstValue = null;
        } else {
            firstValue = metaData.getString(firstKey, null);
            if (firstValue == null) {
                firstValue = metaData.getString(firstAlias);
            }
        }
        BaseBundle metaData1 = applicationInfo.metaData;
        String thirdKey = MetaDataKey.THIRD.key;
        if (metaData1 != null) {
            metaData1.getString(thirdKey, null);
        }
        BaseBundle metaData2 = applicationInfo.metaData;
        String fourthKey = MetaDataKey.FOURTH.key;
        if (metaData2 != null) {
            metaData2.getString(fourthKey, null);
        }
        BaseBundle metaData3 = applicationInfo.metaData;
        String secondKey = MetaDataKey.SECOND.key;
        String secondAlias = MetaDataKey.SECOND_ALIAS.key;
        if (metaData3 != null) {
            secondValue = metaData3.getString(secondKey, null);
            if (secondValue == null) {
                secondValue = metaData3.getString(secondAlias);
            }
        }
        String nativeLibraryDir = applicationInfo.nativeLibraryDir;
        return new ManifestConfig(firstValue, secondValue, nativeLibraryDir);
    }

    /**
     * Checks whether bytes begins with prefix. A null prefix or a shorter array gives false, and
     * an empty prefix gives true.
     */
    public static boolean startsWithBytes(byte[] bytes, byte[] prefix) {
        if (prefix == null || bytes.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (bytes[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps a stored event kind to user-facing text, with unknown kinds getting a generic line. A
     * switch on a null String throws NullPointerException.
     */
    public static String describeRevokeReason(String kind) {
        switch (kind) {
            case "PERMISSION_REVOKED":
                return "管控权限被关闭";
            case "GUEST":
                return "切到了访客模式";
            case "WENT_DARK":
                return "守护中断过一段时间";
            case "FORCE_STOP":
                return "管控进程被强行停止";
            case "TIME_CHANGED":
                return "系统时间被修改";
            case "SAFE_MODE":
                return "进入了安全模式";
            case "MULTI_USER":
                return "出现了新的用户空间";
            default:
                return "记录到一次异常操作";
        }
    }

    /**
     * Builds the dex key stored in a profile. The MAGIC_KEYS versions use ":" as separator and all
     * others use "!". A name that already contains either separator has it rewritten to the chosen
     * one. With an APK path, classes.dex maps to the path alone, plain names are appended, and
     * names ending in .apk are returned unchanged. For example, "base.apk" and "classes2.dex" with
     * "!" give "base.apk!classes2.dex".
     */
    public static String resolveDexKey(String apkPath, String dexName, byte[] version) {
        byte[] magicKeys = FileUtils.MAGIC_KEYS;
        byte[] magicKeysV2 = FileUtils.MAGIC_KEYS_V2;
        String separator;
        if (Arrays.equals(version, magicKeysV2) || Arrays.equals(version, magicKeys)) {
            separator = ":";
        } else {
            separator = "!";
        }
        if (apkPath.length() <= 0) {
            if ("!".equals(separator)) {
                return dexName.replace(":", "!");
            }
            if (":".equals(separator)) {
                return dexName.replace("!", ":");
            }
        } else {
            if (dexName.equals("classes.dex")) {
                return apkPath;
            }
            if (!dexName.contains("!") && !dexName.contains(":")) {
                if (!dexName.endsWith(".apk")) {
                    return apkPath + separator + dexName;
                }
            } else {
                if ("!".equals(separator)) {
                    return dexName.replace(":", "!");
                }
                if (":".equals(separator)) {
                    return dexName.replace("!", ":");
                }
            }
        }
        return dexName;
    }

    /**
     * Serialises entries into out in the layout chosen by the version tag, returning false for an
     * unknown tag. The legacy layout writes a table of contents followed by three sections. The
     * two FORMAT tags write a one-byte count, the body size, and the deflated body from
     * buildProfileBytes. The two MAGIC_KEYS tags write per-dex headers with method indexes and
     * absolute class offsets. Any throwable is rethrown as it is.
     */
    public static boolean writeProfile(ByteArrayOutputStream out, byte[] version, DexProfileEntry[] entries) {
        try {
            byte[] magicKeysV2 = FileUtils.MAGIC_KEYS_V2;
            byte[] magicKeys = FileUtils.MAGIC_KEYS;
            byte[] legacyMagic = FileUtils.MAGIC_LEGACY_1;
            if (Arrays.equals(version, legacyMagic)) {
                ArrayList<ProfileSection> sections = new ArrayList<>(3);
                ArrayList<byte[]> payloads = new ArrayList<>(3);
                ProfileSection dexFilesSection;
                try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
                    ProfileIo.writeVarint(buffer, entries.length);
                    // The size bookkeeping counts each writeVarint here as two bytes. That gives 2
                    // for the entry count and 14 per entry: three 4-byte fields plus the key
                    // length, with the key bytes added on top. A mismatch throws and stops the
                    // write.
                    int expectedSize = 2;
                    for (DexProfileEntry entry : entries) {
                        ProfileIo.writeUnsigned(buffer, entry.dexChecksum, 4);
                        ProfileIo.writeUnsigned(buffer, entry.typeIdCount, 4);
                        ProfileIo.writeUnsigned(buffer, entry.methodCount, 4);
                        String dexKey = resolveDexKey(entry.apkPath, entry.dexName, legacyMagic);
                        expectedSize += 14;
                        Charset charset = StandardCharsets.UTF_8;
                        int keyLength = dexKey.getBytes(charset).length;
                        ProfileIo.writeVarint(buffer, keyLength);
                        expectedSize += keyLength;
                        buffer.write(dexKey.getBytes(charset));
                    }
                    byte[] data = buffer.toByteArray();
                    if (expectedSize != data.length) {
                        throw new IllegalStateException("Expected size " + expectedSize + ", does not match actual size " + data.length);
                    }
                    dexFilesSection = new ProfileSection(1, data, false);
                }
                sections.add(dexFilesSection);
                ProfileSection classesSection;
                try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
                    int expectedSize = 0;
                    for (int index = 0; index < entries.length; index++) {
                        DexProfileEntry entry = entries[index];
                        ProfileIo.writeVarint(buffer, index);
                        expectedSize += 4;
                        ProfileIo.writeVarint(buffer, entry.classCount);
                        // Each entry costs 4 bytes (index and class count) plus 2 per class
                        // offset, written as deltas from the previous offset. The check assumes
                        // classOffsets holds exactly classCount values.
                        expectedSize += entry.classCount * 2;
                        int previous = 0;
                        for (int offset : entry.classOffsets) {
                            ProfileIo.writeVarint(buffer, offset - previous);
                            previous = offset;
                        }
                    }
                    byte[] data = buffer.toByteArray();
                    if (expectedSize != data.length) {
                        throw new IllegalStateException("Expected size " + expectedSize + ", does not match actual size " + data.length);
                    }
                    classesSection = new ProfileSection(3, data, true);
                }
                sections.add(classesSection);
                ProfileSection methodsSection;
                try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
                    int expectedSize = 0;
                    for (int index = 0; index < entries.length; index++) {
                        DexProfileEntry entry = entries[index];
                        Iterator iterator = entry.methodFlags.entrySet().iterator();
                        // The flags of all methods are ORed together, so the section header shows
                        // every flag kind present in this dex.
                        int allFlags = 0;
                        while (iterator.hasNext()) {
                            allFlags |= ((Integer) ((Map.Entry) iterator.next()).getValue()).intValue();
                        }
                        byte[] flagsBitmap;
                        try (ByteArrayOutputStream part = new ByteArrayOutputStream()) {
                            writeFlagsBitmap(part, entry);
                            flagsBitmap = part.toByteArray();
                        }
                        byte[] hotMethods;
                        try (ByteArrayOutputStream part = new ByteArrayOutputStream()) {
                            writeHotMethods(part, entry);
                            hotMethods = part.toByteArray();
                        }
                        ProfileIo.writeVarint(buffer, index);
                        // The 4-byte length counts everything after it: the 2-byte combined flags,
                        // the bitmap and the hot-method list. The 6 bytes added to the expected
                        // size are the index and this length field.
                        int followingSize = flagsBitmap.length + 2 + hotMethods.length;
                        expectedSize += 6;
                        ProfileIo.writeUnsigned(buffer, followingSize, 4);
                        ProfileIo.writeVarint(buffer, allFlags);
                        buffer.write(flagsBitmap);
                        buffer.write(hotMethods);
                        expectedSize += followingSize;
                    }
                    byte[] data = buffer.toByteArray();
                    if (expectedSize != data.length) {
                        throw new IllegalStateException("Expected size " + expectedSize + ", does not match actual size " + data.length);
                    }
                    methodsSection = new ProfileSection(4, data, true);
                }
                sections.add(methodsSection);
                // Payload offsets start after 12 bytes plus one 16-byte table entry per section.
                // With three sections, the first payload starts at 60, and each later one follows
                // the previous payload's stored (possibly compressed) length.
                long position = 12L + sections.size() * 16;
                ProfileIo.writeUnsigned(out, sections.size(), 4);
                for (int index = 0; index < sections.size(); index++) {
                    ProfileSection section = sections.get(index);
                    int sectionType = section.type;
                    byte[] sectionData = section.data;
                    long sectionId;
                    // The section id written to the table is the section type minus one, so types
                    // 1, 3 and 4 are written as 0, 2 and 3.
                    switch (sectionType) {
                        case 1:
                            sectionId = 0L;
                            break;
                        case 2:
                            sectionId = 1L;
                            break;
                        case 3:
                            sectionId = 2L;
                            break;
                        case 4:
                            sectionId = 3L;
                            break;
                        case 5:
                            sectionId = 4L;
                            break;
                        default:
                            throw null;
                    }
                    ProfileIo.writeUnsigned(out, sectionId, 4);
                    ProfileIo.writeUnsigned(out, position, 4);
                    int length;
                    // A compressed section records its deflated and raw lengths; a raw one records
                    // its length and a zero for the uncompressed size.
                    if (section.compressed) {
                        long uncompressedLength = sectionData.length;
                        byte[] compressedPayload = ProfileIo.deflate(sectionData);
                        payloads.add(compressedPayload);
                        ProfileIo.writeUnsigned(out, compressedPayload.length, 4);
                        ProfileIo.writeUnsigned(out, uncompressedLength, 4);
                        length = compressedPayload.length;
                    } else {
                        payloads.add(sectionData);
                        ProfileIo.writeUnsigned(out, sectionData.length, 4);
                        ProfileIo.writeUnsigned(out, 0L, 4);
                        length = sectionData.length;
                    }
                    position += (long) length;
                }
                // Payloads are written after the whole table, in table order, so the offsets
                // computed above line up with the data.
                for (int index = 0; index < payloads.size(); index++) {
                    out.write(payloads.get(index));
                }
            } else {
                byte[] v2Compressed = FileUtils.FORMAT_V2_COMPRESSED;
                if (Arrays.equals(version, v2Compressed)) {
                    byte[] body = buildProfileBytes(entries, v2Compressed);
                    ProfileIo.writeUnsigned(out, entries.length, 1);
                    ProfileIo.writeUnsigned(out, body.length, 4);
                    byte[] compressedParts = ProfileIo.deflate(body);
                    ProfileIo.writeUnsigned(out, compressedParts.length, 4);
                    out.write(compressedParts);
                    return true;
                }
                if (Arrays.equals(version, magicKeys)) {
                    ProfileIo.writeUnsigned(out, entries.length, 1);
                    for (DexProfileEntry entry : entries) {
                        // Each method key is written with a zero after it; keysSize counts 4 bytes
                        // per method for that pair.
                        int keysSize = entry.methodFlags.size() * 4;
                        String dexNameKey = resolveDexKey(entry.apkPath, entry.dexName, magicKeys);
                        Charset charset = StandardCharsets.UTF_8;
                        ProfileIo.writeVarint(out, dexNameKey.getBytes(charset).length);
                        ProfileIo.writeVarint(out, entry.classOffsets.length);
                        ProfileIo.writeUnsigned(out, keysSize, 4);
                        ProfileIo.writeUnsigned(out, entry.dexChecksum, 4);
                        out.write(dexNameKey.getBytes(charset));
                        for (Object index : entry.methodFlags.keySet()) {
                            ProfileIo.writeVarint(out, (Integer) index);
                            ProfileIo.writeVarint(out, 0);
                        }
                        for (int offset : entry.classOffsets) {
                            ProfileIo.writeVarint(out, offset);
                        }
                    }
                } else {
                    byte[] v3Dex = FileUtils.FORMAT_V3_DEX;
                    if (Arrays.equals(version, v3Dex)) {
                        byte[] body2 = buildProfileBytes(entries, v3Dex);
                        ProfileIo.writeUnsigned(out, entries.length, 1);
                        ProfileIo.writeUnsigned(out, body2.length, 4);
                        byte[] compressedParts2 = ProfileIo.deflate(body2);
                        ProfileIo.writeUnsigned(out, compressedParts2.length, 4);
                        out.write(compressedParts2);
                        return true;
                    }
                    if (!Arrays.equals(version, magicKeysV2)) {
                        return false;
                    }
                    ProfileIo.writeVarint(out, entries.length);
                    for (DexProfileEntry entry2 : entries) {
                        TreeMap methodFlags = entry2.methodFlags;
                        String dexNameKey2 = resolveDexKey(entry2.apkPath, entry2.dexName, magicKeysV2);
                        Charset charset2 = StandardCharsets.UTF_8;
                        ProfileIo.writeVarint(out, dexNameKey2.getBytes(charset2).length);
                        ProfileIo.writeVarint(out, methodFlags.size());
                        ProfileIo.writeVarint(out, entry2.classOffsets.length);
                        ProfileIo.writeUnsigned(out, entry2.dexChecksum, 4);
                        out.write(dexNameKey2.getBytes(charset2));
                        for (Object index : methodFlags.keySet()) {
                            ProfileIo.writeVarint(out, (Integer) index);
                        }
                        for (int offset : entry2.classOffsets) {
                            ProfileIo.writeVarint(out, offset);
                        }
                    }
                }
            }
            return true;
        } catch (Throwable th) {
            // Rethrows IOExceptions and size mismatches without wrapping them, even though this
            // method declares no checked exceptions.
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Reads count 2-byte deltas and keeps a running sum: deltas 3, 2, 5 give indexes 3, 5, 10. A
     * count of 0 gives an empty array.
     */
    public static int[] readDeltaIndexes(ByteArrayInputStream stream, int count) throws IOException {
        int[] indexes = new int[count];
        int previous = 0;
        for (int index = 0; index < count; index++) {
            previous += (int) ProfileIo.readUnsigned(stream, 2);
            indexes[index] = previous;
        }
        return indexes;
    }

    /**
     * Merges V2 metadata into existing entries. An empty stream gives an empty array instead of
     * the given entries. Each record has 2 skipped bytes, a key, a type-id count and a class
     * count. The part of the key after the first "!" or ":" is matched against dexName, so
     * "base.apk!classes2.dex" matches classes2.dex. A key that begins with a separator is matched
     * whole.
     */
    public static DexProfileEntry[] readProfileKeyEntries(ByteArrayInputStream stream, byte[] fileType, int entryCount, DexProfileEntry[] entries) throws IOException {
        if (stream.available() == 0) {
            return new DexProfileEntry[0];
        }
        if (entryCount == entries.length) {
            for (int index = 0; index < entryCount; index++) {
                ProfileIo.readUnsigned(stream, 2);
                int keyLen = (int) ProfileIo.readUnsigned(stream, 2);
                String profileKey = new String(ProfileIo.readBytes(stream, keyLen), StandardCharsets.UTF_8);
                long typeIdCount = ProfileIo.readUnsigned(stream, 4);
                int classCount = (int) ProfileIo.readUnsigned(stream, 2);
                DexProfileEntry dexEntry = null;
                if (entries.length > 0) {
                    int separatorIndex = profileKey.indexOf("!");
                    if (separatorIndex < 0) {
                        separatorIndex = profileKey.indexOf(":");
                    }
                    String dexKey = separatorIndex > 0 ? profileKey.substring(separatorIndex + 1) : profileKey;
                    for (DexProfileEntry candidate : entries) {
                        if (candidate.dexName.equals(dexKey)) {
                            dexEntry = candidate;
                            break;
                        }
                    }
                }
                if (dexEntry == null) {
                    Checks.error("Missing profile key: ".concat(profileKey));
                    return null;
                }
                dexEntry.typeIdCount = typeIdCount;
                // Class indexes are always read so the stream stays aligned, but they are stored
                // only for the MAGIC_KEYS_V2 file type.
                int[] indexes = readDeltaIndexes(stream, classCount);
                if (Arrays.equals(fileType, FileUtils.MAGIC_KEYS_V2)) {
                    dexEntry.classCount = classCount;
                    dexEntry.classOffsets = indexes;
                }
            }
            return entries;
        }
        Checks.error("Mismatched number of dex files found in metadata");
        return null;
    }

    /**
     * Reads every dex header first (name length, class count, name) and then each dex's
     * class-delta list in the same order. An empty stream gives an empty array. The names must
     * match the given entries position by position, or an error is reported.
     */
    public static DexProfileEntry[] readBaselineDexEntries(ByteArrayInputStream stream, int entryCount, DexProfileEntry[] entries) throws IOException {
        if (stream.available() == 0) {
            return new DexProfileEntry[0];
        }
        if (entryCount == entries.length) {
            String[] dexFileNames = new String[entryCount];
            int[] classCounts = new int[entryCount];
            for (int index = 0; index < entryCount; index++) {
                int dexNameLen = (int) ProfileIo.readUnsigned(stream, 2);
                classCounts[index] = (int) ProfileIo.readUnsigned(stream, 2);
                dexFileNames[index] = new String(ProfileIo.readBytes(stream, dexNameLen), StandardCharsets.UTF_8);
            }
            for (int index2 = 0; index2 < entryCount; index2++) {
                DexProfileEntry entry = entries[index2];
                if (!entry.dexName.equals(dexFileNames[index2])) {
                    Checks.error("Order of dexfiles in metadata did not match baseline");
                    return null;
                }
                entry.classCount = classCounts[index2];
                entry.classOffsets = readDeltaIndexes(stream, classCounts[index2]);
            }
            return entries;
        }
        Checks.error("Mismatched number of dex files found in metadata");
        return null;
    }

    /**
     * Parses an uncompressed profile body in two passes. The first pass reads a fixed header per
     * dex (name length, class count, a 4-byte region size, checksum, method count, then the name)
     * and creates each entry. The second pass reads each entry's hot-method region, class offsets
     * and flag bitmap in turn, so the order of entries must match the header order.
     */
    public static DexProfileEntry[] readProfileLines(ByteArrayInputStream stream, String apkPath, int entryCount) throws IOException {
        if (stream.available() == 0) {
            return new DexProfileEntry[0];
        }
        DexProfileEntry[] entries = new DexProfileEntry[entryCount];
        for (int index = 0; index < entryCount; index++) {
            int dexNameLen = (int) ProfileIo.readUnsigned(stream, 2);
            int classCount = (int) ProfileIo.readUnsigned(stream, 2);
            long hotMethodRegionSize = ProfileIo.readUnsigned(stream, 4);
            long checksum = ProfileIo.readUnsigned(stream, 4);
            long numMethodIds = ProfileIo.readUnsigned(stream, 4);
            entries[index] = new DexProfileEntry(apkPath, new String(ProfileIo.readBytes(stream, dexNameLen), StandardCharsets.UTF_8), checksum, classCount, (int) hotMethodRegionSize, (int) numMethodIds, new int[classCount], new TreeMap<>());
        }
        for (int index2 = 0; index2 < entryCount; index2++) {
            DexProfileEntry entry = entries[index2];
            int offsetStart = stream.available();
            int dataSize = entry.dataSize;
            int methodCount = entry.methodCount;
            TreeMap methodFlags = entry.methodFlags;
            // The region ends entry.dataSize bytes further on, measured by how much of the stream
            // is left. Each record adds a 2-byte delta to the running index and marks that method
            // with flag 1.
            int offsetEnd = offsetStart - dataSize;
            int classIndex = 0;
            while (stream.available() > offsetEnd) {
                classIndex += (int) ProfileIo.readUnsigned(stream, 2);
                methodFlags.put(classIndex, 1);
                for (int lineCount = (int) ProfileIo.readUnsigned(stream, 2); lineCount > 0; lineCount--) {
                    ProfileIo.readUnsigned(stream, 2);
                    int hotFlagsCount = (int) ProfileIo.readUnsigned(stream, 1);
                    // Inline-cache records are only skipped, not stored. The values 6 and 7 carry
                    // no further bytes; any other count is followed by that many groups of a
                    // one-byte field and a counted list of 2-byte values.
                    if (hotFlagsCount != 6 && hotFlagsCount != 7) {
                        for (; hotFlagsCount > 0; hotFlagsCount--) {
                            ProfileIo.readUnsigned(stream, 1);
                            for (int methodFlagCount = (int) ProfileIo.readUnsigned(stream, 1); methodFlagCount > 0; methodFlagCount--) {
                                ProfileIo.readUnsigned(stream, 2);
                            }
                        }
                    }
                }
            }
            // The region must be consumed exactly; reading past its end means the region size and
            // its content disagree.
            if (stream.available() != offsetEnd) {
                Checks.error("Read too much data during profile line parse");
                return null;
            }
            entry.classOffsets = readDeltaIndexes(stream, entry.classCount);
            // The bitmap holds two bits per method rounded up to whole bytes: 10 methods need 20
            // bits, so 3 bytes. Bit i adds flag 2 and bit i plus the method count adds flag 4,
            // both ORed into any flag 1 from the hot region, so a hot method with bit i set ends
            // up as 3.
            BitSet bitSet = BitSet.valueOf(ProfileIo.readBytes(stream, (((methodCount * 2) + 7) & (-8)) / 8));
            for (int i = 0; i < methodCount; i++) {
                int flags = 0;
                if (bitSet.get(i)) {
                    flags = 2;
                }
                if (bitSet.get(i + methodCount)) {
                    flags |= 4;
                }
                if (flags != 0) {
                    Integer existing = (Integer) methodFlags.get(i);
                    if (existing == null) {
                        existing = 0;
                    }
                    methodFlags.put(i, flags | existing.intValue());
                }
            }
        }
        return entries;
    }

    /**
     * Only the FORMAT_V2_COMPRESSED tag is read here: a one-byte entry count, the uncompressed
     * size and the compressed size, followed by the deflated body. After the body the stream must
     * be at its end.
     */
    public static DexProfileEntry[] readProfileFile(FileInputStream stream, byte[] magic, String apkPath) throws IOException {
        if (Arrays.equals(magic, FileUtils.FORMAT_V2_COMPRESSED)) {
            int entryCount = (int) ProfileIo.readUnsigned(stream, 1);
            long uncompressedSize = ProfileIo.readUnsigned(stream, 4);
            byte[] bytes = ProfileIo.readCompressed(stream, (int) ProfileIo.readUnsigned(stream, 4), (int) uncompressedSize);
            if (stream.read() <= 0) {
                try (ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes)) {
                    return readProfileLines(byteStream, apkPath, entryCount);
                }
            }
            Checks.error("Content found after the end of file");
            return null;
        }
        Checks.error("Unsupported version");
        return null;
    }

    /**
     * Serialises entries into one uncompressed body and checks that its size matches a precomputed
     * total. Each dex counts its bitmap bytes, key, a 16-byte header, 2 bytes per class and
     * dataSize bytes of hot methods. FORMAT_V3_DEX writes each header directly before its data.
     * Other versions write all headers first and then the data of every entry, in the same order.
     */
    public static byte[] buildProfileBytes(DexProfileEntry[] entries, byte[] version) throws IOException {
        int sumOfProfileSize = 0;
        for (DexProfileEntry dex2 : entries) {
            int keySize = resolveDexKey(dex2.apkPath, dex2.dexName, version).getBytes(StandardCharsets.UTF_8).length;
            sumOfProfileSize += (((dex2.methodCount * 2) + 7) & (-8)) / 8 + keySize + 16 + (dex2.classCount * 2) + dex2.dataSize;
        }
        ByteArrayOutputStream it = new ByteArrayOutputStream(sumOfProfileSize);
        if (Arrays.equals(version, FileUtils.FORMAT_V3_DEX)) {
            for (DexProfileEntry dex3 : entries) {
                String dexKey = resolveDexKey(dex3.apkPath, dex3.dexName, version);
                writeEntryHeader(it, dex3, dexKey);
                writeHotMethods(it, dex3);
                int previous = 0;
                for (int offset : dex3.classOffsets) {
                    ProfileIo.writeVarint(it, offset - previous);
                    previous = offset;
                }
                writeFlagsBitmap(it, dex3);
            }
        } else {
            for (DexProfileEntry dex4 : entries) {
                String dexKey2 = resolveDexKey(dex4.apkPath, dex4.dexName, version);
                writeEntryHeader(it, dex4, dexKey2);
            }
            for (DexProfileEntry dex5 : entries) {
                writeHotMethods(it, dex5);
                int previous2 = 0;
                for (int offset2 : dex5.classOffsets) {
                    ProfileIo.writeVarint(it, offset2 - previous2);
                    previous2 = offset2;
                }
                writeFlagsBitmap(it, dex5);
            }
        }
        // A mismatch means dataSize, classCount or methodCount disagree with the data actually
        // written, and the method throws instead of returning a body that the reader could not
        // parse.
        if (it.size() == sumOfProfileSize) {
            return it.toByteArray();
        }
        throw new IllegalStateException(("The bytes saved do not match expectation. actual=" + it.size() + " expected=" + sumOfProfileSize).toString());
    }

    /**
     * Writes the same field order that readProfileLines reads: key length, class count, the 4-byte
     * region size (dataSize), checksum, method count, and then the key bytes.
     */
    public static void writeEntryHeader(ByteArrayOutputStream it, DexProfileEntry entry, String dexKey) throws IOException {
        byte[] keyBytes = dexKey.getBytes(StandardCharsets.UTF_8);
        ProfileIo.writeVarint(it, keyBytes.length);
        ProfileIo.writeVarint(it, entry.classCount);
        ProfileIo.writeUnsigned(it, entry.dataSize, 4);
        ProfileIo.writeUnsigned(it, entry.dexChecksum, 4);
        ProfileIo.writeUnsigned(it, entry.methodCount, 4);
        it.write(keyBytes);
    }

    public static void writeFlagsBitmap(ByteArrayOutputStream it, DexProfileEntry entry) throws IOException {
        // Sets bit i for flag 2 and bit i plus the method count for flag 4, with bits filled from
        // the low end of each byte. With 10 methods, method 3 with flags 6 sets byte 0 bit 3 and
        // byte 1 bit 5.
        byte[] flags = new byte[(((entry.methodCount * 2) + 7) & (-8)) / 8];
        for (Object item : entry.methodFlags.entrySet()) {
            Map.Entry fi = (Map.Entry) item;
            int index = (Integer) fi.getKey();
            int flag = (Integer) fi.getValue();
            if ((flag & 2) != 0) {
                flags[index / 8] = (byte) (flags[index / 8] | (1 << (index % 8)));
            }
            if ((flag & 4) != 0) {
                int at2 = index + entry.methodCount;
                flags[at2 / 8] = (byte) (flags[at2 / 8] | (1 << (at2 % 8)));
            }
        }
        it.write(flags);
    }

    /**
     * Writes only methods with flag 1, as deltas from the previous hot index. The map is a
     * TreeMap, so keys ascend and no delta is negative. The trailing zero is read back by
     * readProfileLines as an empty inline-cache count.
     */
    public static void writeHotMethods(ByteArrayOutputStream it, DexProfileEntry entry) throws IOException {
        int previous = 0;
        for (Object item : entry.methodFlags.entrySet()) {
            Map.Entry mi = (Map.Entry) item;
            int index = (Integer) mi.getKey();
            int flag = (Integer) mi.getValue();
            if ((flag & 1) != 0) {
                ProfileIo.writeVarint(it, index - previous);
                ProfileIo.writeVarint(it, 0);
                previous = index;
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the original throwable propagates unchanged. The
        // declared return type lets callers write throw rethrowUnchecked(t) where the compiler
        // needs a throw.
        throw (T) thrown;
    }
}
