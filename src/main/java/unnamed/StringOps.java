/*
 * Removes every non-overlapping occurrence of oldValue from str, copying the text between matches
 * into one StringBuilder; if nothing matches, str itself is returned. Example: "a-b-c" with "-"
 * gives "abc".
 */
package unnamed;

public abstract class StringOps extends NumberParsing {
    public static String removeAll(String str, String oldValue) {
        int endIndex;
        int index = StringSearch.indexOf(str, oldValue, 0, false);
        if (index < 0) {
            return str;
        }
        int length = oldValue.length();
        // The step is at least 1, so an empty oldValue still moves the search forward.
        int step = length >= 1 ? length : 1;
        int capacity = str.length() - length;
        if (capacity >= 0) {
            StringBuilder sb = new StringBuilder(capacity);
            int start = 0;
            do {
                sb = sb.append(str, start, index).append("");
                start = index + length;
                // Stops once a match sits at the end of str.
                if (index >= str.length()) {
                    break;
                }
                index = StringSearch.indexOf(str, oldValue, index + step, false);
            } while (index > 0);
            endIndex = str.length();
            sb.append(str, start, endIndex);
            return sb.toString();
        }
        throw new OutOfMemoryError();
    }
}
