package unnamed;

import java.util.Random;

/** Random source below API 34: one java.util.Random per thread (Kotlin FallbackThreadLocalRandom). */
public final class LegacyRandomEngine extends RandomBase {
    private final ThreadLocal<Random> perThread = ThreadLocal.withInitial(Random::new);

    @Override
    public Random getRandom() {
        return perThread.get();
    }
}
