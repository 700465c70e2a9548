package unnamed;

public final class FormatUtils {
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void warn(String message) {
        throw new IllegalStateException(message);
    }

    public static void unreachable() {
        throw new IllegalStateException();
    }

    public static void illegalState(String message, Object value) {
        throw new IllegalStateException(message + value);
    }
}
