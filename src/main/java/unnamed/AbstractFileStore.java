/*
 * Abstract FileStore subclass whose constructor only hands the given file to FileStore.
 */
package unnamed;

import java.io.File;

public abstract class AbstractFileStore extends FileStore {
    public AbstractFileStore(File file) {
        super(file);
    }
}
