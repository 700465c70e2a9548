/*
 * Computes a value once, on the first getValue call, using double-checked locking, and returns the
 * cached result afterwards.
 */
package unnamed;

public final class LazyValue {
    private ClickCallback initializer;
    private volatile Object value;
    private volatile boolean done;

    public LazyValue(ClickCallback initializer) {
        this.initializer = initializer;
    }

    public Object getValue() {
        if (!done) {
            synchronized (this) {
                if (!done) {
                    value = initializer.invoke();
                    // done is written after value and both are volatile, so a thread that sees
                    // done as true also sees the value.
                    done = true;
                    // Clearing the initializer lets whatever it captured be garbage collected.
                    initializer = null;
                }
            }
        }
        return value;
    }
}
