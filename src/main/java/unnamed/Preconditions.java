package unnamed;

public final class Preconditions {
    public static void fail() {
        throw new IllegalStateException();
    }

    public static void check() {
        throw new IllegalStateException();
    }

    public static void require(String message) {
        throw new IllegalStateException(message);
    }
}
