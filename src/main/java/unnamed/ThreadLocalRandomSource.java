/*
 * Random source backed by the calling thread's ThreadLocalRandom, so each thread has its own
 * generator; nextIntInRange includes from and excludes until.
 */
package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends RandomBase {
   @Override
   public int nextIntInRange(int from, int until) {
      return ThreadLocalRandom.current().nextInt(from, until);
   }

   @Override
   public Random getRandom() {
      Random random = ThreadLocalRandom.current();
      random.getClass();
      return random;
   }
}
