/*
 * Shortens trace section names and opens an Android trace section with the shortened name.
 */
package unnamed;

import android.os.Trace;

public abstract class TraceSections implements AutoCloseable {
    public static String truncateTraceName(String name) {
        // The cut happens at length 124 already, so a 124-character name becomes the same
        // characters followed by "...", 127 in all.
        if (name.length() < 124) {
            return name;
        }
        String truncated = name.substring(0, 124);
        return truncated.concat("...");
    }

    public static void beginTraceSection(String name) {
        Trace.beginSection(CollectionUtils.toTraceString(truncateTraceName(name)));
    }
}
