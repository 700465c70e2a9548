package unnamed;

/** Kotlin kotlin.text helpers, only the members that are called. */
public final class TextUtils2 {
    /** padStart(2, '0') */
    public static String pad2(String s) {
        return s.length() >= 2 ? s : "0".repeat(2 - s.length()) + s;
    }
}
