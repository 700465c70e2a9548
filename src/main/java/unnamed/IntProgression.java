/*
 * Holds an arithmetic progression of ints from first toward last in steps of step, either up or
 * down. The constructor rejects a zero step and Integer.MIN_VALUE. For a non-empty range, it moves
 * last onto the nearest value that whole steps from first can reach. equals, hashCode and isEmpty
 * all treat every empty progression as one value. Iteration is passed on to IntProgressionIterator
 * with the adjusted bounds.
 */
package unnamed;

import java.util.Iterator;

public final class IntProgression implements Iterable {
   /**
    * With first 1, last 0 and step 1, isEmpty is true, and the constructor leaves last unchanged
    * because first is not below last.
    */
   public static final IntProgression EMPTY = new IntProgression(1, 0, 1);
   public final int first;
   public final int last;
   public final int step;

   public IntProgression(int first, int last, int step) {
      if (step == 0) {
         Checks.fail("Step must be non-zero.");
         throw null;
      }
      // Integer.MIN_VALUE has no positive int counterpart, so the descending branch could not
      // negate it.
      if (step == Integer.MIN_VALUE) {
         Checks.fail("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
         throw null;
      }
      this.first = first;
      // Align the last element so that it is reachable from first by whole steps.
      if (step > 0) {
         if (first < last) {
            // Each remainder is brought into 0..step-1, because Java's % keeps the sign of the
            // dividend.
            int lastMod = last % step;
            if (lastMod < 0) {
               lastMod += step;
            }

            int firstMod = first % step;
            if (firstMod < 0) {
               firstMod += step;
            }

            int difference = (lastMod - firstMod) % step;
            if (difference < 0) {
               difference += step;
            }

            // With first 0, last 10 and step 3, lastMod is 1, firstMod is 0 and difference is 1,
            // so last becomes 9 and the values are 0, 3, 6, 9.
            last -= difference;
         }
      } else {
         if (step >= 0) {
            Checks.fail("Step is zero.");
            throw null;
         }

         if (first > last) {
            // Negation is safe because MIN_VALUE was rejected above. With first 10, last 0 and
            // step -3, the remainders are 1 and 0, so last becomes 1 and the values are 10, 7, 4,
            // 1.
            int negatedStep = -step;
            int firstMod = first % negatedStep;
            if (firstMod < 0) {
               firstMod += negatedStep;
            }

            int lastMod = last % negatedStep;
            if (lastMod < 0) {
               lastMod += negatedStep;
            }

            int difference = (firstMod - lastMod) % negatedStep;
            if (difference < 0) {
               difference += negatedStep;
            }

            last += difference;
         }
      }

      this.last = last;
      this.step = step;
   }

   @Override
   public final boolean equals(Object other) {
      if (other instanceof IntProgression) {
         // Two empty progressions are equal even when their bounds or steps differ.
         if (this.isEmpty() && ((IntProgression)other).isEmpty()) {
            return true;
         }

         IntProgression progression = (IntProgression)other;
         if (this.first != progression.first || this.last != progression.last || this.step != progression.step) {
            return false;
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      // Every empty progression hashes to -1, which matches equals. Step is not part of the hash.
      return this.isEmpty() ? -1 : this.first * 31 + this.last;
   }

   public final boolean isEmpty() {
      // Emptiness depends on direction: ascending ranges are empty when first is past last, and
      // descending ranges are empty when first is below last.
      return this.step > 0 ? this.first > this.last : this.first < this.last;
   }

   @Override
   public final Iterator iterator() {
      int last = this.last;
      int step = this.step;
      int first = this.first;
      return new IntProgressionIterator(first, last, step);
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      // The text shows only the bounds, so progressions with different steps can print the same.
      builder.append(this.first);
      builder.append("..");
      builder.append(this.last);
      return builder.toString();
   }
}
