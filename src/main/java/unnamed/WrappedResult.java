/*
 * Completion state holding a fixed node; it is never active.
 */
package unnamed;

public final class WrappedResult implements CompletionState {
   public final StateNode value;

   public WrappedResult(StateNode value) {
      this.value = value;
   }

   @Override
   public StateNode getValue() {
      return this.value;
   }

   @Override
   public boolean isActive() {
      return false;
   }
}
