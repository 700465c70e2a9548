package unnamed;

import com.galvatra.kids.MainActivity;

/** Answers the testAi call with {ok, message}, on the main thread. */
public final class AiTestTask {
    public final MainActivity activity;
    public final MethodResult result;

    public AiTestTask(MainActivity activity, MethodResult result) {
        this.activity = activity;
        this.result = result;
    }

    public final void report(Boolean ok, String message) {
        activity.runOnUiThread(new TaskRunnable(3, result,
                MapBuilder.build(new Pair("ok", ok), new Pair("message", message))));
    }
}
