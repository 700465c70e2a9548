/*
 * Holds one integer mode, fixed once at construction.
 */
package unnamed;

public class TaskContext {
    public final int mode;

    public TaskContext(int mode) {
        this.mode = mode;
    }
}
