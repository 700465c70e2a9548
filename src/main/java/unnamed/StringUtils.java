package unnamed;

/** Kotlin kotlin.text helpers, only the members that are called. */
public final class StringUtils {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(CharSequence s) {
        return trim(s).length() == 0;
    }

    /** Trims Kotlin whitespace (Character.isWhitespace or isSpaceChar) from both ends. */
    public static CharSequence trim(CharSequence s) {
        int start = 0, end = s.length();
        while (start < end && IoUtils.isWhitespace(s.charAt(start))) start++;
        while (end > start && IoUtils.isWhitespace(s.charAt(end - 1))) end--;
        return s.subSequence(start, end);
    }

    public static String take(String s, int n) {
        return s.substring(0, Math.min(n, s.length()));
    }

    public static boolean contains(CharSequence s, CharSequence other, boolean ignoreCase) {
        String a = s.toString(), b = other.toString();
        for (int i = 0; i + b.length() <= a.length(); i++) {
            if (a.regionMatches(ignoreCase, i, b, 0, b.length())) return true;
        }
        return false;
    }

    public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
        return s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /** Kotlin indexOf(char) through its $default bridge (mask 6: startIndex 0, ignoreCase false). */
    public static int indexOf(CharSequence s, char c, int mask) {
        return s.toString().indexOf(c);
    }

    public static int lastIndexOf(CharSequence s, char c) {
        return s.toString().lastIndexOf(c);
    }

    /** Kotlin requireNonNegativeLimit (from split). */
    public static void checkLimit(int limit) {
        if (limit < 0) throw new IllegalArgumentException("Limit must be non-negative, but was " + limit);
    }

    /** The last n chars (all of them if fewer). */
    public static String takeLast(String s, int n) {
        return s.substring(s.length() - Math.min(n, s.length()));
    }

    /** Drops every trailing c. */
    public static String trimEnd(String s, char c) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == c) end--;
        return s.substring(0, end);
    }

    /** The part after the last delimiter, or the whole string when there is none. */
    public static String substringAfterLast(String s, char delimiter) {
        return s.substring(s.lastIndexOf(delimiter) + 1);
    }

    public static String substringBefore(String s, String delimiter) {
        int i = s.indexOf(delimiter);
        return i < 0 ? s : s.substring(0, i);
    }

    /** Kotlin split(vararg delimiters): literal delimiters, empty parts kept. */
    public static java.util.List split(String s, String[] delimiters) {
        java.util.ArrayList out = new java.util.ArrayList();
        int start = 0, i = 0;
        while (i <= s.length()) {
            String hit = null;
            for (String d : delimiters) {
                if (d.length() > 0 && s.startsWith(d, i)) { hit = d; break; }
            }
            if (hit != null) { out.add(s.substring(start, i)); i += hit.length(); start = i; }
            else i++;
        }
        out.add(s.substring(start));
        return out;
    }

    /** padStart(2, '0') */
    public static String pad2(String s) {
        return s.length() >= 2 ? s : "0".repeat(2 - s.length()) + s;
    }
}
