/*
 * Single-method interface: an implementation performs its action, given a DelegatingConsumer
 * callback.
 */
package unnamed;

public interface ActionTarget {
    void perform(DelegatingConsumer callback);
}
