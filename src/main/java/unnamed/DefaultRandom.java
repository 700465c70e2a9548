/*
 * Stateless front for AbstractRandom.implementation, held as AbstractRandom.DEFAULT, so all
 * callers share whichever source the SDK check picked.
 */
package unnamed;

import java.io.Serializable;

// Delegates every call to the bound `implementation`.
public final class DefaultRandom extends AbstractRandom implements Serializable {
    @Override
    public final int nextBits(int bitCount) {
        return AbstractRandom.implementation.nextBits(bitCount);
    }

    @Override
    public final boolean nextBoolean() {
        return AbstractRandom.implementation.nextBoolean();
    }

    @Override
    public final float nextFloat() {
        return AbstractRandom.implementation.nextFloat();
    }

    @Override
    public final int nextInt() {
        return AbstractRandom.implementation.nextInt();
    }

    @Override
    public final int nextIntUntil(int bound) {
        return AbstractRandom.implementation.nextIntUntil(bound);
    }

    @Override
    public final int nextIntInRange(int from, int until) {
        // Overridden so the bound implementation, not the base-class loop, does the range check
        // and sampling.
        return AbstractRandom.implementation.nextIntInRange(from, until);
    }

    public DefaultRandom() {
        // Uses the base constructor that takes an int and ignores it.
        super(0);
    }
}
