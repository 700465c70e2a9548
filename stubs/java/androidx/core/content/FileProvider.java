/*
 * Re-reads the FILE_PROVIDER_PATHS metadata on every call, mapping files to content URIs by root
 * name and back again in openFile.
 */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import unnamed.UriFileResolver;

/**
 * Stand-in for androidx.core's FileProvider (an AAR outside the registries reached here): shares
 * files under the roots named in the provider's FILE_PROVIDER_PATHS as content:// URIs.
 */
public class FileProvider extends ContentProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        UriFileResolver resolver = resolver(context, authority);
        try {
            String path = file.getCanonicalPath();
            for (Map.Entry<?, ?> root : ((Map<?, ?>) resolver.roots).entrySet()) {
                String rootPath = removeTrailingSlash(((File) root.getValue()).getPath());
                if (path.startsWith(rootPath + "/")) {
                    return new Uri.Builder().scheme("content").authority(authority)
                            .encodedPath(Uri.encode((String) root.getKey()) + "/"
                                    + Uri.encode(path.substring(rootPath.length() + 1), "/"))
                            .build();
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }

    /** Drops one trailing '/'. */
    public static String removeTrailingSlash(String path) {
        return path.length() > 0 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    @SuppressWarnings("unchecked")
    private static UriFileResolver resolver(Context context, String authority) {
        UriFileResolver resolver = new UriFileResolver(authority);
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        try (XmlResourceParser xml = info.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS")) {
            while (xml.next() != XmlPullParser.END_DOCUMENT) {
                if (xml.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                // Only files-path and cache-path roots are read here; androidx also maps
                // external-path, root-path and others.
                File base = "files-path".equals(xml.getName()) ? context.getFilesDir()
                        : "cache-path".equals(xml.getName()) ? context.getCacheDir() : null;
                if (base != null) {
                    resolver.roots.put(xml.getAttributeValue(null, "name"),
                            new File(base, xml.getAttributeValue(null, "path")).getCanonicalFile());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS", e);
        }
        return resolver;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = resolver(getContext(), uri.getAuthority()).getFileForUri(uri);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, unlike androidx, which gives a MIME type guessed from the file
        // extension.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing here; androidx deletes the file and returns 1 if it did.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
