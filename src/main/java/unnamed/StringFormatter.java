package unnamed;

public final class StringFormatter {
    /** prefix + n + suffix */
    public static String format(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }

    /** (acc + hash(s)) * mul, null hashes to 0 */
    public static int combine(String s, int acc, int mul) {
        return (acc + (s == null ? 0 : s.hashCode())) * mul;
    }
}
