/*
 * Maps a content Uri path of the form /root/relative to a file under a directory registered in
 * roots. The file is resolved canonically, and any result that lands outside that directory is
 * refused.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class UriFileResolver {
    public final HashMap roots = new HashMap();
    public final String authority;

    public UriFileResolver(String authority) {
        this.authority = authority;
    }

    public final File getFileForUri(Uri uri) {
        String path = uri.getEncodedPath();

        // Example: /images/a%20b.png gives root images and relative path a b.png. A path with no
        // second slash makes slash -1, and substring throws.
        int slash = path.indexOf('/', 1);
        String rootName = Uri.decode(path.substring(1, slash));
        String relativePath = Uri.decode(path.substring(slash + 1));

        File root = (File) this.roots.get(rootName);

        if (root != null) {
            File target = new File(root, relativePath);
            try {
                target = target.getCanonicalFile();
            } catch (IOException unused) {
                Checks.fail("Failed to resolve canonical path for ", target);
                return null;
            }
            String targetPath = FileProvider.removeTrailingSlash(target.getPath());
            String rootPath = FileProvider.removeTrailingSlash(root.getPath());
            // Appending / keeps a root of /data/files from accepting /data/files2/x, while the
            // root itself is still allowed.
            if (targetPath.equals(rootPath) || targetPath.startsWith(rootPath.concat("/"))) {
                return target;
            }
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        Checks.fail("Unable to find configured root for ", uri);
        return null;
    }
}
