/*
 * Pairs an activity with its layout callback and the last WindowLayout seen, which stays null
 * until assigned.
 */
package unnamed;

import android.app.Activity;

public final class ListenerEntry {
    public final Activity activity;
    public final DelegatingConsumer callback;
    public WindowLayout lastValue;

    public ListenerEntry(Activity activity, CallbackExecutor executor, DelegatingConsumer callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
