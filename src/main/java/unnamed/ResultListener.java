/*
 * Callback that receives an integer value with an argument object.
 */
package unnamed;

public interface ResultListener {
    void onResult(int value, Object argument);
}
