/*
 * Callback that receives an integer code with an associated data object.
 */
package unnamed;

public interface ResultCallback {
    void report(int code, Object data);
}
