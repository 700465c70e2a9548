/*
 * Mutable record of one dex file's profile data: APK path, dex name, checksum, class, data and
 * method counts, per-class offsets, and method flags.
 */
package unnamed;

import java.util.TreeMap;

public final class DexProfileEntry {
    public final String apkPath;
    public final String dexName;
    public final long dexChecksum;
    /**
     * typeIdCount has no constructor parameter, so it stays 0 until assigned.
     */
    public long typeIdCount;
    public int classCount;
    public final int dataSize;
    public final int methodCount;
    public int[] classOffsets;
    /**
     * A TreeMap keeps methodFlags iterated in ascending key order.
     */
    public final TreeMap methodFlags;

    public DexProfileEntry(String apkPath, String dexName, long dexChecksum, int classCount, int dataSize, int methodCount, int[] classOffsets, TreeMap methodFlags) {
        this.apkPath = apkPath;
        this.dexName = dexName;
        this.dexChecksum = dexChecksum;
        this.classCount = classCount;
        this.dataSize = dataSize;
        this.methodCount = methodCount;
        this.classOffsets = classOffsets;
        this.methodFlags = methodFlags;
    }
}
