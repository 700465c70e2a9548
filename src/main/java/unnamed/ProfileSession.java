/*
 * Carries the state of one profile operation: the package name, the target profile file and the
 * result callback, set once in the constructor, plus mutable slots for metadata, dex entries,
 * profile bytes and an AOT support flag, which the constructor leaves unset.
 */
package unnamed;

import android.content.res.AssetManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public final class ProfileSession {
    public byte[] metadata;
    public final String packageName;
    public boolean supportsAot;
    public DexProfileEntry[] dexEntries;
    public byte[] profileBytes;
    public final File file;
    public final ResultCallback callback;

    public ProfileSession(AssetManager assets, Executor executor, ResultCallback callback, String apkName, File curProfile) {
        this.callback = callback;
        // packageName receives the apkName argument.
        this.packageName = apkName;
        this.file = curProfile;
    }

    public void reportResult(int code, Object data) {
    }

    public FileInputStream openAsset(AssetManager assets, String path) throws IOException {
        return null;
    }
}
