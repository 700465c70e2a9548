/*
 * Context element that can be cancelled with a CancellationException and is looked up under
 * CancellableKey.INSTANCE.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface Cancellable extends ContextElement {
    CancellableKey key = CancellableKey.INSTANCE;

    void cancel(CancellationException cancellationException);
}
