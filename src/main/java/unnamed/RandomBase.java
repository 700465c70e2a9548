/*
 * Adapts the java.util.Random returned by getRandom to AbstractRandom by forwarding each call to
 * it.
 */
package unnamed;

import java.util.Random;

public abstract class RandomBase extends AbstractRandom {
    public abstract Random getRandom();

    @Override // unnamed.AbstractRandom
    public final int nextBits(int bitCount) {
        // Keeps the top bitCount bits of a random int, so bitCount 8 gives 0..255. The mask
        // (-bitCount) >> 31 is all ones for 1..32 and zero for 0, where a shift of 32 would leave
        // the whole int.
        return (getRandom().nextInt() >>> (32 - bitCount)) & ((-bitCount) >> 31);
    }

    @Override // unnamed.AbstractRandom
    public final boolean nextBoolean() {
        return getRandom().nextBoolean();
    }

    @Override // unnamed.AbstractRandom
    public final float nextFloat() {
        return getRandom().nextFloat();
    }

    @Override // unnamed.AbstractRandom
    public final int nextInt() {
        return getRandom().nextInt();
    }

    @Override // unnamed.AbstractRandom
    public final int nextIntUntil(int until) {
        return getRandom().nextInt(until);
    }

    public RandomBase() {
        super(0);
    }
}
