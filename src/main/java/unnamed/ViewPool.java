/*
 * The constructor takes a kind number and an owner object and stores neither.
 */
package unnamed;

public final class ViewPool {
    public ViewPool(int kind, Object owner) {
    }
}
