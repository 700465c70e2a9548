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

    /**
     * The encoded path is /<root name>/<relative path>. For example, /files/a/b.txt gives root
     * "files" and "a/b.txt". Without a second slash, substring throws.
     */
    public final File getFileForUri(Uri uri) {
        String str = uri.getEncodedPath();

        int i = str.indexOf('/', 1);
        String str2 = Uri.decode(str.substring(1, i));
        String str3 = Uri.decode(str.substring(i + 1));

        File file = (File) this.roots.get(str2);

        if (file != null) {
            File file2 = new File(file, str3);
            try {
                // Canonicalizing resolves ".." and symlinks before the containment check.
                file2 = file2.getCanonicalFile();
            } catch (IOException unused) {
                Checks.fail("Failed to resolve canonical path for ", file2);
                return null;
            }
            String a = FileProvider.removeTrailingSlash(file2.getPath());
            String a2 = FileProvider.removeTrailingSlash(file.getPath());
            // Accepts the root itself or paths under root plus "/". The slash stops a sibling such
            // as "files2" matching root "files".
            if (a.equals(a2) || a.startsWith(a2.concat("/"))) {
                return file2;
            }
            // Paths outside the root throw rather than return null.
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        Checks.fail("Unable to find configured root for ", uri);
        return null;
    }
}
