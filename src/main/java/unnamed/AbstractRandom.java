/*
 * Base for random sources: subclasses supply raw bits, ints, booleans and floats, and
 * nextIntInRange builds a uniform bounded int on top of nextBits and nextInt. The static
 * initializer binds one shared implementation from SdkVersion.value. It picks LegacyRandomEngine
 * only for a known SDK below 34, and ThreadLocalRandomSource otherwise, including when the version
 * is null.
 */
package unnamed;

// Источник случайных значений; реализация выбирается по версии SDK.
public abstract class AbstractRandom {

    public AbstractRandom() {
    }

    public abstract int nextBits(int bitCount);

    public int nextIntInRange(int from, int until) {
        if (until > from) {
            int diff = until - from;
            // diff is negative only when until - from overflows; MIN_VALUE means the span is
            // exactly 2^31 and still takes the power-of-two path.
            if (diff > 0 || diff == Integer.MIN_VALUE) {
                // For a power of two, take exactly log2(diff) bits, e.g. diff 8 has 28 leading
                // zeros, so nextBits(3) yields 0..7.
                if (((-diff) & diff) == diff) {
                    return from + nextBits(31 - Integer.numberOfLeadingZeros(diff));
                }
                while (true) {
                    int n = nextInt() >>> 1;
                    int remainder = n % diff;
                    // Rejects n in the last incomplete block of size diff, where this sum
                    // overflows negative, so every remainder stays equally likely.
                    if (((n - remainder) + (diff - 1)) >= 0) {
                        return from + remainder;
                    }
                }
            }
            // The span is wider than the int range, so full ints are drawn until one lands in
            // [from, until).
            while (true) {
                int value = nextInt();
                if (from <= value && value < until) {
                    return value;
                }
            }
        }
        StringBuilder sb = new StringBuilder("Random range is empty: [");
        sb.append(Integer.valueOf(from));
        sb.append(", ");
        sb.append(Integer.valueOf(until));
        sb.append(").");
        throw new IllegalArgumentException(sb.toString());
    }
    public abstract int nextIntUntil(int n);
    public abstract boolean nextBoolean();
    public abstract float nextFloat();
    public abstract int nextInt();
    public static final DefaultRandom DEFAULT = new DefaultRandom();

    static {
        Integer sdkInt = SdkVersion.value;
        implementation = sdkInt != null && sdkInt < 34 ? new LegacyRandomEngine() : new ThreadLocalRandomSource();
    }
    public static final RandomBase implementation;

    public AbstractRandom(int i) {
    }
}
