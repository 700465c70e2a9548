/*
 * Adds and removes DelegatingConsumer layout listeners; adding also takes a context and an
 * executor.
 */
package unnamed;

import android.content.Context;

public interface LayoutBackend {
    void addListener(Context context, CallbackExecutor executor, DelegatingConsumer callback);

    void removeListener(DelegatingConsumer callback);
}
