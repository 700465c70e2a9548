package unnamed;

import java.io.File;

/**
 * Abstract base constructed around a root directory File.
 */
public abstract class FileStore {
    public FileStore(File root) {
    }
}
