/*
 * Value type constructed from two strings and a native library directory path.
 */
package unnamed;

public final class ManifestConfig {
    public ManifestConfig(String first, String second, String nativeLibraryDir) {
    }
}
