package unnamed;

import com.galvatra.kids.MainActivity;

/** refillPool's callback (kind 0): replies {ok, added, message, state} on the main thread. */
public final class AiLookup implements QuizResultCallback {
    public final MainActivity activity;
    public final MethodResult result;

    public AiLookup(int kind, MainActivity activity, MethodResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void accept(QuizResult r) {
        activity.runOnUiThread(new ChannelTask(result, r, activity, 3));
    }
}
