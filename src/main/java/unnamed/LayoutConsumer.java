/*
 * Callback that receives each WindowLayout change.
 */
package unnamed;

public interface LayoutConsumer {
    void onLayoutChanged(WindowLayout layout);
}
