package unnamed;

import com.galvatra.kids.MainActivity;

/** refillPool's callback (kind 0): replies {ok, added, message, state} on the main thread. */
public final class RefillReplyCallback implements QuizResultCallback {
    public final MainActivity activity;
    public final MethodResult result;

    public RefillReplyCallback(int kind, MainActivity activity, MethodResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void accept(QuizResult r) {
        activity.runOnUiThread(new ChannelTask(result, r, activity, 3));
    }
}
