/*
 * Runs one of two background jobs, chosen by kind. Kind 0 reads a picked document as UTF-8 text
 * and checks that it is JSON with schema "tson/config@1" and a policy object. It then replaces the
 * whitelisted preference keys in ControlStore with the file's values and builds an ImportOutcome.
 * Any other kind copies a picked APK through DiagnosticsHelper. Either result, including a Failure
 * holding a thrown error, is posted to the UI thread in a ChannelTask together with the
 * MethodResult callback. Every check runs before the preferences editor is created, so a rejected
 * file writes nothing.
 */
package unnamed;

import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.galvatra.kids.MainActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConfigImportTask implements Runnable {
    /**
     * Selects the job in run: 0 imports a config, and every other value copies an APK.
     */
    public final int kind;
    public final MainActivity activity;
    public final Uri uri;
    /**
     * Not used on this thread; it is handed to the ChannelTask that runs on the UI thread.
     */
    public final MethodResult callback;

    public ConfigImportTask(MainActivity mainActivity, Uri uri, MethodResult methodResult, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.uri = uri;
        this.callback = methodResult;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        MethodResult methodResult = this.callback;
        Uri uri = this.uri;
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0: {
                // Read the picked document as text; any error is kept as a Failure value
                Object readResult;
                try {
                    // A null stream from the resolver is treated like a read error and ends up as
                    // read_failed below.
                    InputStream openInputStream = mainActivity.getContentResolver().openInputStream(uri);
                    if (openInputStream == null) {
                        readResult = null;
                    } else {
                        String content;
                        try {
                            content = new String(AppIntegrityGuard.readAllBytes(openInputStream), StandardCharsets.UTF_8);
                        } catch (Throwable th) {
                            // The stream is closed on the error path before the throwable is
                            // rethrown to the outer catch, which wraps it in a Failure.
                            AppIntegrityGuard.closeWithSuppressed(openInputStream, th);
                            throw th;
                        }
                        openInputStream.close();
                        readResult = content;
                    }
                } catch (Throwable th2) {
                    readResult = new Failure(th2);
                }
                String text = (String) (readResult instanceof Failure ? null : readResult);
                ImportOutcome importOutcome;
                // Each check that fails leaves this labelled block with an ImportOutcome of false,
                // zero counts and a short reason code; only a successful commit produces a success
                // outcome.
                parse:
                {
                    if (text == null) {
                        importOutcome = new ImportOutcome(false, 0, 0, "read_failed");
                        break parse;
                    }
                    ControlStore controlStore = ControlStore.INSTANCE;
                    // exportKeys is the whitelist: only these keys are cleared before the import,
                    // and only these are taken from the file.
                    List policyKeys = ControlStore.exportKeys;
                    Object parsedConfig;
                    try {
                        parsedConfig = new JSONObject(text);
                    } catch (Throwable th) {
                        parsedConfig = new Failure(th);
                    }
                    JSONObject config = (JSONObject) (parsedConfig instanceof Failure ? null : parsedConfig);
                    if (config == null) {
                        importOutcome = new ImportOutcome(false, 0, 0, "not_json");
                        break parse;
                    }
                    // optString returns an empty string when schema is missing, so a file without
                    // a schema fails this exact match too.
                    if (!DiagnosticsHelper.areEqual(config.optString("schema"), "tson/config@1")) {
                        importOutcome = new ImportOutcome(false, 0, 0, "schema");
                        break parse;
                    }
                    JSONObject policy = config.optJSONObject("policy");
                    if (policy == null) {
                        importOutcome = new ImportOutcome(false, 0, 0, "no_policy");
                        break parse;
                    }
                    // apps holds a JSON array encoded as a string inside the policy; an empty or
                    // absent value skips the app check.
                    String appsJson = policy.optString("apps", "");
                    if (appsJson.length() > 0) {
                        Object parsedApps;
                        try {
                            parsedApps = new JSONArray(appsJson);
                        } catch (Throwable th) {
                            parsedApps = new Failure(th);
                        }
                        JSONArray apps = (JSONArray) (parsedApps instanceof Failure ? null : parsedApps);
                        if (apps == null) {
                            importOutcome = new ImportOutcome(false, 0, 0, "bad_apps");
                            break parse;
                        }
                        // Every app entry must be an object with a "pkg" string
                        IntProgression indices = AppIntegrityGuard.createReversedRange(0, apps.length());
                        if (!((Object) indices instanceof Collection) || !((Collection) (Object) indices).isEmpty()) {
                            IntProgressionIterator indexIterator = (IntProgressionIterator) indices.iterator();
                            while (indexIterator.hasNext) {
                                int index = indexIterator.nextInt();
                                Object pkg;
                                try {
                                    // getJSONObject and getString throw for a non-object entry or
                                    // a missing pkg, and the catch turns that into a Failure that
                                    // rejects the whole file.
                                    pkg = apps.getJSONObject(index).getString("pkg");
                                } catch (Throwable th) {
                                    pkg = new Failure(th);
                                }
                                if (pkg instanceof Failure) {
                                    importOutcome = new ImportOutcome(false, 0, 0, "bad_apps");
                                    break parse;
                                }
                            }
                        }
                    }
                    // The old values are captured before any removal, so each imported value can
                    // be coerced to the type its key had before the import.
                    Map<String, ?> all = ControlStore.prefs().getAll();
                    SharedPreferences.Editor editor = ControlStore.prefs().edit();
                    // All whitelisted keys and recovery_hash are removed first, so a whitelisted
                    // key that is absent from the file ends up unset after commit instead of
                    // keeping its old value.
                    Iterator iterator = policyKeys.iterator();
                    while (iterator.hasNext()) {
                        editor.remove((String) iterator.next());
                    }
                    editor.remove("recovery_hash");
                    Iterator<String> keyIterator = policy.keys();
                    int imported = 0;
                    while (keyIterator.hasNext()) {
                        String key = keyIterator.next();
                        // Keys outside the whitelist are ignored and not counted.
                        if (policyKeys.contains(key)) {
                            // Convert the imported value to the type already stored under this key
                            Object current = all.get(key);
                            Object value = policy.opt(key);
                            if (current instanceof String) {
                                if (!(value instanceof String)) {
                                    value = null;
                                }
                            } else if (current instanceof Integer) {
                                if (value instanceof Integer) {
                                    value = (Integer) value;
                                } else if (value instanceof Long) {
                                    value = (int) ((Number) value).longValue();
                                } else if (value instanceof Double) {
                                    value = (int) ((Number) value).doubleValue();
                                } else {
                                    value = null;
                                }
                            } else if (current instanceof Long) {
                                if (value instanceof Integer) {
                                    value = (long) ((Number) value).intValue();
                                } else if (value instanceof Long) {
                                    value = (Long) value;
                                } else if (value instanceof Double) {
                                    value = (long) ((Number) value).doubleValue();
                                } else {
                                    value = null;
                                }
                            } else if (current instanceof Boolean) {
                                if (!(value instanceof Boolean)) {
                                    value = null;
                                }
                            } else if (current == null) {
                                if (!(value instanceof String) && !(value instanceof Integer)
                                        && !(value instanceof Long) && !(value instanceof Boolean)) {
                                    if (value instanceof Double) {
                                        value = (int) ((Number) value).doubleValue();
                                    } else {
                                        value = null;
                                    }
                                }
                            } else {
                                value = null;
                            }
                            // A value that fails the type check is skipped without error and does
                            // not add to imported.
                            if (value == null) {
                                continue;
                            }
                            if (value instanceof String) {
                                editor.putString(key, (String) value);
                            } else if (value instanceof Integer) {
                                editor.putInt(key, ((Number) value).intValue());
                            } else if (value instanceof Long) {
                                editor.putLong(key, ((Number) value).longValue());
                            } else {
                                if (!(value instanceof Boolean)) {
                                    continue;
                                }
                                editor.putBoolean(key, (Boolean) value);
                            }
                            imported++;
                        }
                    }
                    // commit writes synchronously on this background thread; a false return
                    // becomes the write_failed outcome.
                    if (!editor.commit()) {
                        importOutcome = new ImportOutcome(false, 0, 0, "write_failed");
                    } else {
                        // The log line records the number of imported values and the app count
                        // from ControlStore.getApps().
                        Log.i("TSON/Store",
                                "\u914d\u7f6e\u5df2\u5bfc\u5165\uff1a" + imported + " \u9879\uff0c"
                                + ControlStore.getApps().size() + " \u4e2a\u5e94\u7528");
                        // Success reports how many preferences were written and the app count read
                        // back after the commit.
                        importOutcome = new ImportOutcome(true, imported, ControlStore.getApps().size(), null);
                    }
                }
                // The import outcome goes to the UI thread in a ChannelTask with mode 2.
                mainActivity.runOnUiThread(new ChannelTask(importOutcome, mainActivity, methodResult, 2));
                return;
            }
            default: {
                Object copyResult;
                try {
                    // Errors from the copy are wrapped in a Failure rather than thrown, so the UI
                    // side gets a value either way through mode 1.
                    copyResult = DiagnosticsHelper.copyPickedApk(mainActivity, uri);
                } catch (Throwable th) {
                    copyResult = new Failure(th);
                }
                mainActivity.runOnUiThread(new ChannelTask(copyResult, mainActivity, methodResult, 1));
                return;
            }
        }
    }
}
