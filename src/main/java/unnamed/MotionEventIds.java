/*
 * Process-wide atomic long counter that starts at zero.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public final class MotionEventIds {
    public static final AtomicLong counter = new AtomicLong();
}
