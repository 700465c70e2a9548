/*
 * Immutable major.minor.patch version with an optional pre-release tag. Ordering compares the
 * BigInteger that each side's comparableKey yields. Equality and hashing use only the three
 * numbers, and toString joins them with dots. VERSION_0_1_0 is the shared 0.1.0 constant.
 */
package unnamed;

import java.math.BigInteger;

public final class SemanticVersion implements Comparable {
    public static final SemanticVersion VERSION_0_1_0;
    public final LazyValue comparableKey;
    public final String preRelease;
    public final int major;
    public final int minor;
    public final int patch;

    public SemanticVersion(int major, int minor, int patch, String preRelease) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.preRelease = preRelease;
        this.comparableKey = new LazyValue(new ProbeTask(1, this));
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        SemanticVersion other = (SemanticVersion) obj;
        BigInteger bigInteger = (BigInteger) this.comparableKey.getValue();
        BigInteger bigInteger2 = (BigInteger) other.comparableKey.getValue();
        return bigInteger.compareTo(bigInteger2);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof SemanticVersion)) {
            return false;
        }
        SemanticVersion semanticVersion = (SemanticVersion) obj;
        // preRelease is ignored here and in hashCode, so 1.0.0 and 1.0.0-beta are equal and hash
        // alike.
        return this.major == semanticVersion.major && this.minor == semanticVersion.minor && this.patch == semanticVersion.patch;
    }

    @Override
    public final int hashCode() {
        // Example: 0.1.0 gives ((527 + 0) * 31 + 1) * 31 + 0 = 506478.
        return (((527 + this.major) * 31) + this.minor) * 31 + this.patch;
    }

    @Override
    public final String toString() {
        String str = this.preRelease;
        // An empty tag yields just 1.2.3, while a tag beta yields 1.2.3-beta.
        return this.major + "." + this.minor + "." + this.patch + (!StringUtils.isEmpty(str) ? "-".concat(str) : "");
    }

    static {
        new SemanticVersion(0, 0, 0, "");
        VERSION_0_1_0 = new SemanticVersion(0, 1, 0, "");
        new SemanticVersion(1, 0, 0, "");
    }
}
