/*
 * Forwards a window layout to a stored target: kind 0 goes to a FlutterViewHost's display-feature
 * setter, and any other kind goes to a LayoutConsumer.
 */
package unnamed;

public final class DelegatingConsumer implements LayoutListener {
   public final int kind;
   public final Object target;

   public DelegatingConsumer(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void accept(Object layout) {
      // The target is cast on each call, so it must match its kind, or the cast throws
      // ClassCastException.
      switch(this.kind) {
      case 0:
         ((FlutterViewHost)this.target).setWindowInfoListenerDisplayFeatures((WindowLayout)layout);
         return;
      default:
         ((LayoutConsumer)this.target).onLayoutChanged((WindowLayout)layout);
      }
   }
}
