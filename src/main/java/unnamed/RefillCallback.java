package unnamed;

import android.util.Log;

/** The watcher's automatic pool refill: logs the outcome (kind 2 is the only use). */
public final class RefillCallback implements QuizResultCallback {
    public RefillCallback(int kind) {
    }

    @Override
    public final void accept(QuizResult result) {
        Log.i("TSON/Watcher", "自动补池：新增 " + result.added + " 题，" + result.message);
    }
}
