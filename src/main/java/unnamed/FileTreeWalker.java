package unnamed;

import java.io.File;

/** Kotlin File.walkBottomUp(): the root and everything under it. */
public final class FileTreeWalker {
    public final File root;

    public FileTreeWalker(File root) {
        this.root = root;
    }
}
