/*
 * Holds one shared static instance; the capacity constructor stores nothing.
 */
package unnamed;

public final class SurfacePool {
    public static SurfacePool instance;

    public SurfacePool(int capacity) {
    }
}
