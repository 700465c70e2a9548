/*
 * Maps each incoming WindowLayoutInfo to a WindowLayout, caches it and sends it to every
 * registered listener. Updates and registrations take the same lock. A new listener therefore gets
 * the cached layout first and then joins the set, with no update able to slip in between.
 */
package unnamed;

import android.content.Context;

import androidx.window.extensions.core.util.function.Consumer;
import androidx.window.extensions.layout.WindowLayoutInfo;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.locks.ReentrantLock;

public final class WindowLayoutTracker implements LayoutListener, Consumer {
   public final Context context;
   public final ReentrantLock lock;
   public WindowLayout lastLayout;
   public final LinkedHashSet listeners;

   public WindowLayoutTracker(Context context) {
      this.context = context;
      this.lock = new ReentrantLock();
      this.listeners = new LinkedHashSet();
   }

   public final void updateLayout(WindowLayoutInfo info) {
      this.lock.lock();

      try {
         // The cache is replaced before notifying, so later registrations replay this newest
         // layout.
         this.lastLayout = WindowLayoutMapper.toWindowLayout(this.context, info);
         Iterator iterator = this.listeners.iterator();

         while(iterator.hasNext()) {
            ((LayoutListener)iterator.next()).accept(this.lastLayout);
         }
      } finally {
         this.lock.unlock();
      }

   }

   @Override
   public final void accept(Object info) {
      updateLayout((WindowLayoutInfo)info);
   }

   public final void addListener(DelegatingConsumer listener) {
      this.lock.lock();

      try {
         WindowLayout layout = this.lastLayout;
         if (layout != null) {
            // The replay happens only after at least one update has arrived.
            listener.accept(layout);
         }

         // LinkedHashSet keeps insertion order and ignores a second add of the same listener.
         this.listeners.add(listener);
      } finally {
         this.lock.unlock();
      }

   }
}
