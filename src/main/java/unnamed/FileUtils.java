/*
 * Holds seven four-byte header constants and a shared REUSABLE_CLAIMED marker token.
 */
package unnamed;

public final class FileUtils {
    public static final byte[] META_MAGIC_V1 = {48, 48, 49, 0};
    public static final byte[] META_MAGIC_V2 = {48, 48, 50, 0};
    public static final byte[] MAGIC_LEGACY_1 = {48, 49, 53, 0};
    public static final byte[] FORMAT_V2_COMPRESSED = {48, 49, 48, 0};
    public static final byte[] FORMAT_V3_DEX = {48, 48, 57, 0};
    public static final byte[] MAGIC_KEYS = {48, 48, 53, 0};
    /**
     * Holds the same bytes as META_MAGIC_V1 but is a separate array, so comparing them with == is
     * false.
     */
    public static final byte[] MAGIC_KEYS_V2 = {48, 48, 49, 0};
    public static final MarkerToken REUSABLE_CLAIMED = new MarkerToken("REUSABLE_CLAIMED", 3);
}
