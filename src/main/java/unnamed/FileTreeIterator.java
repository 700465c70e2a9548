/*
 * Iterator that builds the entire walk into a list in its constructor, then serves it in order, so
 * later file changes are not seen.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/** Bottom-up walk: every file under the root, children before their directory, the root last. */
public final class FileTreeIterator implements Iterator {
    private final Iterator<File> files;

    public FileTreeIterator(FileTreeWalker walker) {
        ArrayList<File> order = new ArrayList<>();
        // A missing root gives an empty iteration rather than yielding the root itself.
        if (walker.root.exists()) collect(walker.root, order);
        files = order.iterator();
    }

    private static void collect(File file, ArrayList<File> order) {
        // listFiles returns null for an unreadable directory, which is then emitted without any
        // children.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            // Sibling order is whatever listFiles returns, which is not sorted.
            for (File child : children) collect(child, order);
        }
        // Adding after the children gives post-order, for example root/a/x, then root/a, then
        // root.
        order.add(file);
    }

    @Override
    public boolean hasNext() {
        return files.hasNext();
    }

    @Override
    public Object next() {
        return files.next();
    }
}
