/*
 * Static text and I/O helpers: appending one element to a StringBuilder, a broad whitespace test,
 * whole-reader and whole-file reads, UTF-8 writes, and a regex search that wraps a hit in a
 * RegexMatch.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;

public abstract class IoUtils {
    public static void appendElement(StringBuilder sb, Object element, ValueSelector transform) {
        // A transform takes precedence over the element's own type, and its result must be a
        // CharSequence or the cast fails.
        if (transform != null) {
            sb.append((CharSequence) transform.invoke(element));
        } else if (element == null || element instanceof CharSequence) {
            // A null element goes through append(CharSequence), which adds the text "null".
            sb.append((CharSequence) element);
        } else if (element instanceof Character) {
            sb.append(((Character) element).charValue());
        } else {
            sb.append(element.toString());
        }
    }

    public static void checkRange(int from, int to, int size) {
    }

    public static Object attach(Object job, Resumption handler, int flags) {
        return null;
    }

    /** Kotlin Char.isWhitespace. */
    public static boolean isWhitespace(char c) {
        // isSpaceChar adds Unicode space separators such as the no-break space, which
        // Character.isWhitespace rejects.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /** Reads the reader to its end. */
    public static String readText(Reader reader) throws IOException {
        StringWriter out = new StringWriter();
        // transferTo copies until end of stream and leaves the reader open for the caller to
        // close.
        reader.transferTo(out);
        return out.toString();
    }

    public static String readText(File file) throws IOException {
        // The whole file is loaded into memory and decoded as UTF-8.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Writes text as UTF-8, replacing the file's content. */
    public static void writeText(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Kotlin Regex.find: the next match from index from, or null. */
    public static RegexMatch findMatch(Matcher matcher, int from, CharSequence input) {
        // find(from) resets the matcher before searching, so earlier matches don't matter; a from
        // outside 0..length throws IndexOutOfBoundsException.
        return matcher.find(from) ? new RegexMatch(matcher, input) : null;
    }
}
