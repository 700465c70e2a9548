/*
 * Holds a nullable, boxed start time for a key press.
 */
package unnamed;

public class KeyPressState {
    public Long startedAt;
}
