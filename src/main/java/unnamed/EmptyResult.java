/*
 * Completion state that holds no node and only records whether it is active; toString renders it
 * as Empty{Active} or Empty{New}.
 */
package unnamed;

public final class EmptyResult implements CompletionState {
   public final boolean active;

   public EmptyResult(boolean active) {
      this.active = active;
   }

   @Override
   public StateNode getValue() {
      // Always null, because this state carries no node.
      return null;
   }

   @Override
   public boolean isActive() {
      return this.active;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder("Empty{");
      String label;
      if (this.active) {
         label = "Active";
      } else {
         label = "New";
      }

      return builder.append(label).append('}').toString();
   }
}
