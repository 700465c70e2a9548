/*
 * Static throw helpers: fail raises IllegalArgumentException, while error, unreachable and
 * illegalState raise IllegalStateException, appending the value where one is given.
 */
package unnamed;

public final class Checks {
    public static void fail(String message, Object value) {
        // String concatenation renders a null value as "null", so fail("bad: ", null) throws with
        // message "bad: null".
        throw new IllegalArgumentException(message + value);
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void error(String message) {
        throw new IllegalStateException(message);
    }

    public static void unreachable() {
        throw new IllegalStateException();
    }

    public static void illegalState(String message, Object value) {
        throw new IllegalStateException(message + value);
    }
}
