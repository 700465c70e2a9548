package unnamed;

import java.util.concurrent.CancellationException;

public interface Cancellable extends Context2 {
    /**
     * One key shared by every implementation.
     */
    CancellableKey key = CancellableKey.INSTANCE;

    void cancel(CancellationException cancellationException);
}
