/*
 * Runnable that answers a caller through a MethodResult, choosing by action how to read its three
 * untyped slots. Action 0 reports a file write, 1 installs a read file or reports a read error, 2
 * reports an import and refreshes the watcher service, and any other value reports a quiz result.
 * Replies are maps built from Pair arrays with MapBuilder. Each branch casts the slots to its own
 * types, so the constructor and slot order must match the action or a ClassCastException follows.
 */
package unnamed;

import com.galvatra.kids.MainActivity;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

public final class ChannelTask implements Runnable {
    /**
     * Selects the branch in run; values other than 0, 1 and 2 take the default branch.
     */
    public final int action;
    public final Object subject;
    public final Object host;
    public final Object target;

    /**
     * Fits actions 1 and 2 only, because action 0 reads host as a String and the default action
     * reads target as a QuizResult.
     */
    public ChannelTask(Object subject, MainActivity mainActivity, MethodResult methodResult, int action) {
        this.action = action;
        this.subject = subject;
        this.host = mainActivity;
        this.target = methodResult;
    }

    @Override
    public final void run() {
        int i = this.action;
        Pair pairs[];
        String userFacingMessage;
        switch (i) {
            case 0: {
                // Action 0: a null subject means the write succeeded, and host holds the file name
                // echoed back in the reply.
                Throwable error = (Throwable) this.subject;
                MethodResult methodResult = (MethodResult) this.target;
                String fileName = (String) this.host;
                if (error == null) {
                    Pair[] pairs2 = new Pair[2];
                    pairs2[0] = new Pair("ok", true);
                    pairs2[1] = new Pair("name", fileName);
                    methodResult.success(MapBuilder.build(pairs2));
                    return;
                }
                // A throwable without a message falls back to a fixed text, so this error reply
                // never carries a null message.
                userFacingMessage = error.getMessage();
                if (userFacingMessage == null) {
                    userFacingMessage = "保存失败";
                }
                methodResult.error("write_failed", userFacingMessage, null);
                return;
            }
            case 1: {
                // Action 1: a subject that is not a Failure is cast to File and installed; ok is
                // whatever installApk returns and cancelled is always false.
                Serializable serializable = (Serializable) this.subject;
                MainActivity mainActivity = (MainActivity) this.host;
                MethodResult methodResult2 = (MethodResult) this.target;
                if (!(serializable instanceof Failure)) {
                    pairs = new Pair[2];
                    Boolean installApk = DiagnosticsHelper.installApk(mainActivity, (File) serializable);
                    pairs[0] = new Pair("ok", installApk);
                    pairs[1] = new Pair("cancelled", false);
                    methodResult2.success(MapBuilder.build(pairs));
                }
                // A non-null failure cause produces a read_failed error, with a fixed fallback
                // text when the cause has no message.
                Throwable failureCause = FailureUtils.getFailureCause(serializable);
                if (failureCause != null) {
                    userFacingMessage = failureCause.getMessage();
                    if (userFacingMessage == null) {
                        userFacingMessage = "读不到这个文件";
                    }
                    methodResult2.error("read_failed", userFacingMessage, null);
                    return;
                }
                return;
            }
            case 2: {
                ImportOutcome importOutcome = (ImportOutcome) this.subject;
                MainActivity mainActivity2 = (MainActivity) this.host;
                MethodResult methodResult3 = (MethodResult) this.target;
                // ok decides both the watcher refresh and the reply's ok field; keys, apps and
                // error are copied from the outcome either way.
                boolean ok = importOutcome.ok;
                if (ok) {
                    ControlStore controlStore = ControlStore.INSTANCE;
                    // After a successful import with a daily limit of 0, the exhausted flag is
                    // cleared before the watcher service is synced.
                    if (ControlStore.getDailyLimitMin() == 0) {
                        ControlStore.setDailyExhausted(false);
                    }
                    mainActivity2.syncWatcherService();
                }
                Pair[] pairs3 = new Pair[5];
                pairs3[0] = new Pair("ok", ok);
                pairs3[1] = new Pair("keys", importOutcome.keys);
                pairs3[2] = new Pair("apps", importOutcome.apps);
                pairs3[3] = new Pair("error", importOutcome.error);
                // Status is collected after syncWatcherService, so the reply reflects the
                // refreshed state.
                Map state = mainActivity2.collectStatus();
                pairs3[4] = new Pair("state", state);
                methodResult3.success(MapBuilder.build(pairs3));
                return;
            }
            // The default action expects subject to be the MethodResult and target the QuizResult.
            // It replies with the QuizResult fields plus the current status.
            default: {
                MethodResult methodResult4 = (MethodResult) this.subject;
                pairs = new Pair[4];
                QuizResult addResult = (QuizResult) this.target;
                MainActivity mainActivity3 = (MainActivity) this.host;
                pairs[0] = new Pair("ok", addResult.ok);
                pairs[1] = new Pair("added", addResult.added);
                pairs[2] = new Pair("message", addResult.message);
                Map state = mainActivity3.collectStatus();
                pairs[3] = new Pair("state", state);
                methodResult4.success(MapBuilder.build(pairs));
                return;
            }
        }
    }
    /**
     * Takes the arguments in subject, target, host order. This suits action 0, whose host is a
     * file name, and the default action, whose target is a QuizResult; the other constructor fixes
     * those slots to MainActivity and MethodResult.
     */
    public ChannelTask(Object subject, Object target, Object host, int action) {
        this.action = action;
        this.subject = subject;
        this.target = target;
        this.host = host;
    }
}
