/*
 * Dedents multi-line text; any line-break style in the input comes out as \n.
 */
package unnamed;

/** Kotlin trimIndent(): drops a blank first and last line and the common indent of the non-blank lines. */
public final class PromptTemplates {
    public static String trimIndent(String text) {
        // Limit -1 keeps trailing empty strings, so a final newline yields a blank last line that
        // is then dropped.
        String[] lines = text.split("\r\n|\n|\r", -1);
        int minIndent = Integer.MAX_VALUE;
        for (String line : lines) {
            if (StringUtils.isBlank(line)) continue;
            int indent = 0;
            while (indent < line.length() && IoUtils.isWhitespace(line.charAt(indent))) indent++;
            minIndent = Math.min(minIndent, indent);
        }
        // If every line is blank, no indent was found, so it falls back to zero.
        if (minIndent == Integer.MAX_VALUE) minIndent = 0;
        StringBuilder out = new StringBuilder();
        int last = lines.length - 1;
        boolean first = true;
        for (int i = 0; i <= last; i++) {
            // Only a blank first or last line is dropped; blank lines in between are kept.
            if ((i == 0 || i == last) && StringUtils.isBlank(lines[i])) continue;
            if (!first) out.append('\n');
            // Blank lines can be shorter than the indent, so the cut is capped at the line length;
            // e.g. indent 4 on "  " leaves "".
            out.append(lines[i].substring(Math.min(minIndent, lines[i].length())));
            first = false;
        }
        return out.toString();
    }
}
