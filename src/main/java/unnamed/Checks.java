package unnamed;

public final class Checks {
    public static void fail(String message, Object value) {
        throw new IllegalArgumentException(message + value);
    }
}
