/*
 * Runs one of several jobs chosen by an integer kind, casting its two untyped arguments to the
 * types that kind expects, so callers must pass matching types. Kind 0 tests the configured AI
 * chat connection with a short fixed prompt and reports through a test task. Kind 1 fetches and
 * checks an update manifest, then posts a kind 3 task to the UI thread to return the reply map.
 * Kinds 2 and 4 answer a MethodResult for download outcomes. Any other kind writes text to a file
 * and only logs failures.
 */
package unnamed;

import android.util.Log;

import com.galvatra.kids.MainActivity;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

// 按 kind 分派执行的任务
public final class TaskRunnable implements Runnable {
    /**
     * Selects the case in run; any value other than 0 to 4 falls through to the file-write
     * default.
     */
    public final int kind;
    public final Object arg1;
    public final Object arg2;

    public TaskRunnable(int kind, Object arg1, Object arg2) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        UpdateCheckResult update;
        switch (this.kind) {
            case 0: {
                // 测试 AI 连接
                AiConfig aiConfig = (AiConfig) this.arg1;
                AiTestTask aiTestTask = (AiTestTask) this.arg2;
                Object result;
                try {
                    // Any throw is wrapped in a Failure, so it is reported rather than propagated.
                    result = AiQuestionGenerator.callOpenAiChat(aiConfig, "只回复两个字：可用", 0.1, 24);
                } catch (Throwable t) {
                    result = new Failure(t);
                }
                if (!(result instanceof Failure)) {
                    Pair pair = (Pair) result;
                    // A result that is not a Failure is a Pair of a success flag and reply text.
                    // Success shows at most 40 characters of the trimmed reply, and failure shows
                    // at most 300 of the raw reply.
                    boolean ok = (Boolean) pair.first;
                    String reply = (String) pair.second;
                    if (ok) {
                        aiTestTask.report(Boolean.TRUE, "连接成功：".concat(StringUtils.take(StringUtils.trim(reply).toString(), 40)));
                    } else {
                        aiTestTask.report(Boolean.FALSE, StringUtils.take(reply, 300));
                    }
                }
                // A Failure skips the block above and is reported here, using the exception's
                // simple class name when its message is null.
                Throwable error = FailureUtils.getFailureCause(result);
                if (error != null) {
                    String message = error.getMessage();
                    aiTestTask.report(Boolean.FALSE, "连接失败：".concat(message == null ? error.getClass().getSimpleName() : message));
                }
                return;
            }
            case 1: {
                // 检查更新：拉取更新清单并校验地址与校验和
                MainActivity mainActivity = (MainActivity) this.arg1;
                MethodResult methodResult = (MethodResult) this.arg2;
                // Installed code, compared with the manifest's versionCode to set hasUpdate.
                long versionCode = mainActivity.getVersionCode();
                Object urlResult;
                try {
                    urlResult = "https://updates.example/app/update.json";
                } catch (Throwable t) {
                    urlResult = new Failure(t);
                }
                String text = (String) (urlResult instanceof Failure ? "" : urlResult);
                if (StringUtils.isEmpty(text)) {
                    update = DiagnosticsHelper.failedUpdateCheck("no_manifest");
                } else if (!text.regionMatches(true, 0, "https://", 0, 8)) {
                    update = DiagnosticsHelper.failedUpdateCheck("bad_manifest");
                } else {
                    boolean safe = true;
                    // Rejects a newline, carriage return or double quote anywhere in the location
                    // before it is fetched.
                    for (int i = 0; i < text.length(); i++) {
                        char c = text.charAt(i);
                        if (c == '\n' || c == '\r' || c == '\"') {
                            safe = false;
                            break;
                        }
                    }
                    if (!safe) {
                        update = DiagnosticsHelper.failedUpdateCheck("bad_manifest");
                    } else {
                        Object fetched;
                        try {
                            fetched = DiagnosticsHelper.fetchText(text);
                        } catch (Throwable t) {
                            fetched = new Failure(t);
                        }
                        // Any fetch exception becomes null and is reported as a network failure.
                        String body = (String) (fetched instanceof Failure ? null : fetched);
                        if (body == null) {
                            update = DiagnosticsHelper.failedUpdateCheck("network");
                        } else {
                            Object parsed;
                            try {
                                // Unparsable JSON and a missing or non-object latest field both
                                // end as bad_manifest.
                                parsed = new JSONObject(body).optJSONObject("latest");
                            } catch (Throwable t) {
                                parsed = new Failure(t);
                            }
                            JSONObject latest = (JSONObject) (parsed instanceof Failure ? null : parsed);
                            if (latest == null) {
                                update = DiagnosticsHelper.failedUpdateCheck("bad_manifest");
                            } else {
                                long latestCode = latest.optLong("versionCode", 0L);
                                String url = latest.optString("url", "");
                                String sha256 = latest.optString("sha256", "");
                                boolean valid = false;
                                // All three must hold: a positive versionCode, an https url and a
                                // 64-character sha256. Missing fields default to 0 or empty, so
                                // they fail.
                                if (latestCode > 0 && url.regionMatches(true, 0, "https://", 0, 8) && sha256.length() == 64) {
                                    valid = true;
                                    for (int i = 0; i < sha256.length(); i++) {
                                        char c = sha256.charAt(i);
                                        // Each character must be a hex digit, in either letter
                                        // case.
                                        if (!Character.isDigit(c) && (c < 'a' || c > 'f') && (c < 'A' || c > 'F')) {
                                            valid = false;
                                            break;
                                        }
                                    }
                                }
                                if (valid) {
                                    // Example: a manifest versionCode of 12 against an installed
                                    // 10 gives hasUpdate true, while 10 against 10 gives false
                                    // with ok still true.
                                    update = new UpdateCheckResult(true, latestCode > versionCode, latestCode, latest.optString("versionName", ""), url, sha256, latest.optString("notes", ""), null);
                                } else {
                                    update = DiagnosticsHelper.failedUpdateCheck("bad_manifest");
                                }
                            }
                        }
                    }
                }
                // Every path assigns update, so the reply map always carries the same keys; failures
                // pass their reason string to failedUpdateCheck.
                Map reply = MapBuilder.build(new Pair[]{new Pair("ok", update.ok), new Pair("hasUpdate", update.hasUpdate), new Pair("latestCode", update.latestCode), new Pair("latestName", update.latestName), new Pair("url", update.url), new Pair("sha256", update.sha256), new Pair("notes", update.notes), new Pair("error", update.error), new Pair("currentVersion", (String) mainActivity.getVersionName()), new Pair("currentCode", (Long) mainActivity.getVersionCode())});
                // A kind 3 task run on the UI thread delivers the reply by calling success with
                // this map.
                mainActivity.runOnUiThread( new TaskRunnable(3, methodResult, reply));
                return;
            }
            case 2: {
                String title = (String) this.arg1;
                MethodResult methodResult = (MethodResult) this.arg2;
                // A non-null title means the download finished; null is answered with the
                // E_DOWNLOAD error and a fixed user message.
                if (title != null) {
                    methodResult.success(Collections.singletonMap("title", title));
                } else {
                    methodResult.error("E_DOWNLOAD", "下载失败，请检查网络后重试", null);
                }
                return;
            }
            case 3:
                ((MethodResult) this.arg1).success((Map) this.arg2);
                return;
            case 4: {
                // arg1 is either the downloaded File or a Failure wrapping the download error.
                Serializable serializable = (Serializable) this.arg1;
                MethodResult methodResult = (MethodResult) this.arg2;
                if (!(serializable instanceof Failure)) {
                    File file = (File) serializable;
                    methodResult.success(MapBuilder.build(new Pair[]{new Pair("ok", Boolean.TRUE), new Pair("path", file.getAbsolutePath())}));
                }
                Throwable error = FailureUtils.getFailureCause(serializable);
                if (error != null) {
                    String message = error.getMessage();
                    // A message containing sha256 maps to the checksum code. Anything else,
                    // including a null message, maps to network, and a null message falls back to
                    // a fixed text.
                    String code = message != null && StringUtils.contains(message, "sha256", false) ? "checksum" : "network";
                    String message1 = error.getMessage();
                    methodResult.error(code, message1 == null ? "下载失败" : message1, null);
                }
                return;
            }
            default: {
                File file = (File) this.arg1;
                String text = (String) this.arg2;
                Object result;
                try {
                    // Write errors are caught and only logged under the TsonPool tag, so the
                    // caller never sees them.
                    IoUtils.writeText(file, text);
                    result = Unit.INSTANCE;
                } catch (Throwable t) {
                    result = new Failure(t);
                }
                Throwable error = FailureUtils.getFailureCause(result);
                if (error != null) {
                    Log.w("TsonPool", "题池写入失败: " + error.getMessage());
                }
                return;
            }
        }
    }
}
