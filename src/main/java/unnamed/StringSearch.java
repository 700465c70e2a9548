/*
 * Finds other in s from start: case-sensitive searches use String.indexOf, case-insensitive ones
 * try each position with regionMatches, otherwise -1.
 */
package unnamed;

/** Kotlin CharSequence.indexOf(other, startIndex, ignoreCase). */
public final class StringSearch {
    public static int indexOf(String s, String other, int start, boolean ignoreCase) {
        if (!ignoreCase) return s.indexOf(other, start);
        for (int i = Math.max(start, 0); i + other.length() <= s.length(); i++) {
            if (s.regionMatches(true, i, other, 0, other.length())) return i;
        }
        return -1;
    }
}
