/*
 * Serializes Android MotionEvent pointers into a fixed sequence of longs and doubles in a
 * ByteBuffer for the Flutter renderer. mapPointerChange turns an action into a change code, and
 * packPointerData writes one pointer's record after classifying its tool type and mapping its
 * position through the given matrix. A mouse pointer that goes down with no buttons from a mouse
 * source is remembered in pendingPointers by device code. While it is remembered, its codes become
 * 7, 8 and 9 and its records carry the start position plus an offset from it. When useEventQueue
 * is set, each event is copied into the shared MotionEventStore under a new id.
 */
package unnamed;

import android.content.Context;
import android.graphics.Matrix;
import android.util.LongSparseArray;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.PriorityQueue;

public final class MotionEventPacker {
   public static final Matrix identityMatrix = new Matrix();
   public final io.flutter.embedding.engine.renderer.FlutterRenderer renderer;
   /**
    * Start positions keyed by packed device code; an entry lives from a button-less mouse down
    * until that pointer's end or cancel.
    */
   public final HashMap pendingPointers;
   public final MotionEventStore pendingEvents;
   public final boolean useEventQueue;

   public MotionEventPacker(io.flutter.embedding.engine.renderer.FlutterRenderer renderer, boolean useEventQueue) {
      HashMap pointers = new HashMap<>();
      this.pendingPointers = pointers;
      this.renderer = renderer;
      // The store is created on first use with argument 10 and then reused by every later packer.
      MotionEventStore store = MotionEventStore.instance;
      if (store == null) {
         store = new MotionEventStore(10);
         MotionEventStore.instance = store;
      }

      this.pendingEvents = store;
      this.useEventQueue = useEventQueue;
   }

   // Maps a MotionEvent action to the change code written into the packet.
   public static int mapPointerChange(int action) {
      // DOWN and POINTER_DOWN give 4, UP and POINTER_UP give 6, MOVE gives 5, HOVER_MOVE and
      // SCROLL give 3, and CANCEL gives 0. Any other action gives -1, which packPointerData treats
      // as write nothing.
      if (action != MotionEvent.ACTION_DOWN) {
         if (action != MotionEvent.ACTION_UP) {
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
               return 4;
            }
            if (action != MotionEvent.ACTION_POINTER_UP) {
               if (action == MotionEvent.ACTION_MOVE) {
                  return 5;
               }
               if (action != MotionEvent.ACTION_HOVER_MOVE) {
                  if (action == MotionEvent.ACTION_CANCEL) {
                     return 0;
                  }
                  if (action != MotionEvent.ACTION_SCROLL) {
                     return -1;
                  }
               }
               return 3;
            }
         }
         return 6;
      }
      return 4;
   }

   public final void packPointerData(MotionEvent event, int pointerIndex, int pointerChange, int platformData, Matrix transform, ByteBuffer packet, Context context) {
      // A change of -1 writes nothing, so the packet position does not advance.
      if (pointerChange != -1) {
         int pointerId = event.getPointerId(pointerIndex);
         int deviceKind = 3;
         // Pointer id sits above the low three bits of the tool type; pointer 2 with a finger
         // (tool type 1) gives 2<<3|1 = 17.
         int device = pointerId << 3 | event.getToolType(pointerIndex) & 7;
         int toolType = event.getToolType(pointerIndex);
         // Finger, stylus, mouse and eraser give kinds 0, 2, 1 and 3 (the initial value); any
         // other tool gives 5.
         if (toolType != MotionEvent.TOOL_TYPE_FINGER) {
            if (toolType != MotionEvent.TOOL_TYPE_STYLUS) {
               if (toolType != MotionEvent.TOOL_TYPE_MOUSE) {
                  if (toolType != MotionEvent.TOOL_TYPE_ERASER) {
                     deviceKind = 5;
                  }
               } else {
                  deviceKind = 1;
               }
            } else {
               deviceKind = 2;
            }
         } else {
            deviceKind = 0;
         }

         float[] position = new float[]{event.getX(pointerIndex), event.getY(pointerIndex)};
         transform.mapPoints(position);
         HashMap pointers = this.pendingPointers;
         long buttons;
         // Mouse buttons keep the low five bits of the button state; stylus buttons shift right by
         // four and keep four bits.
         if (deviceKind == 1) {
            buttons = (long)event.getButtonState() & 31L;
            // Only a button-less down from a plain mouse source starts tracking, saving the mapped
            // position as the start.
            if (buttons == 0L && event.getSource() == InputDevice.SOURCE_MOUSE && pointerChange == 4) {
               pointers.put(device, position);
            }
         } else if (deviceKind == 2) {
            buttons = (long)event.getButtonState() >> 4 & 15L;
         } else {
            buttons = 0L;
         }

         boolean tracked = pointers.containsKey(device);
         if (tracked) {
            // While tracked, down becomes 7, move 8, and up or cancel 9; any other code, such as
            // hover 3, drops the event and writes nothing.
            if (pointerChange == 4) {
               pointerChange = 7;
            } else if (pointerChange == 5) {
               pointerChange = 8;
            } else if (pointerChange == 6 || pointerChange == 0) {
               pointerChange = 9;
            } else {
               pointerChange = -1;
            }

            if (pointerChange == -1) {
               return;
            }
         }

         long motionEventId;
         // The event copy is stored by id and the id queued; without the queue the id written is
         // 0.
         if (this.useEventQueue) {
            MotionEventStore store = this.pendingEvents;
            store.getClass();
            motionEventId = MotionEventIds.counter.incrementAndGet();
            MotionEvent copy = MotionEvent.obtain(event);
            ((LongSparseArray)store.eventsById).put(motionEventId, copy);
            ((PriorityQueue)store.pendingIds).add(motionEventId);
         } else {
            motionEventId = 0L;
         }

         byte signalKind;
         if (event.getActionMasked() == MotionEvent.ACTION_SCROLL) {
            signalKind = 1;
         } else {
            signalKind = 0;
         }

         // Milliseconds scaled to microseconds: 1500 ms becomes 1500000.
         long timestamp = event.getEventTime() * 1000L;
         packet.putLong(motionEventId);
         packet.putLong(timestamp);
         // Tracked records report kind 4 instead of the tool's own device kind.
         if (tracked) {
            packet.putLong((long)pointerChange);
            packet.putLong(4L);
         } else {
            packet.putLong((long)pointerChange);
            packet.putLong((long)deviceKind);
         }

         packet.putLong((long)signalKind);
         packet.putLong((long)device);
         packet.putLong(0L);
         // Tracked records keep reporting the start position; movement is written later as an
         // offset.
         if (tracked) {
            float[] start = (float[])pointers.get(device);
            packet.putDouble((double)start[0]);
            packet.putDouble((double)start[1]);
         } else {
            packet.putDouble((double)position[0]);
            packet.putDouble((double)position[1]);
         }

         packet.putDouble(0.0D);
         packet.putDouble(0.0D);
         packet.putLong(buttons);
         packet.putLong(0L);
         packet.putLong(0L);
         packet.putDouble((double)event.getPressure(pointerIndex));
         InputDevice.MotionRange pressureRange;
         double pressureMin;
         double pressureMax;
         // Without a device or pressure range, the bounds default to 0 and 1.
         if (event.getDevice() != null && (pressureRange = event.getDevice().getMotionRange(MotionEvent.AXIS_PRESSURE)) != null) {
            pressureMin = pressureRange.getMin();
            pressureMax = pressureRange.getMax();
         } else {
            pressureMax = 1.0D;
            pressureMin = 0.0D;
         }

         packet.putDouble(pressureMin);
         packet.putDouble(pressureMax);
         if (deviceKind == 2) {
            packet.putDouble((double)event.getAxisValue(MotionEvent.AXIS_DISTANCE, pointerIndex));
            packet.putDouble(0.0D);
         } else {
            packet.putDouble(0.0D);
            packet.putDouble(0.0D);
         }

         packet.putDouble((double)event.getSize(pointerIndex));
         packet.putDouble((double)event.getToolMajor(pointerIndex));
         packet.putDouble((double)event.getToolMinor(pointerIndex));
         packet.putDouble(0.0D);
         packet.putDouble(0.0D);
         packet.putDouble((double)event.getAxisValue(MotionEvent.AXIS_ORIENTATION, pointerIndex));
         if (deviceKind == 2) {
            packet.putDouble((double)event.getAxisValue(MotionEvent.AXIS_TILT, pointerIndex));
         } else {
            packet.putDouble(0.0D);
         }

         packet.putLong((long)platformData);
         if (signalKind == 1) {
            double horizontalFactor;
            double verticalFactor;
            // Scroll deltas are negated axis values times the view configuration factors, or 48
            // with no context; a VSCROLL of 1 gives -48.
            if (context != null) {
               horizontalFactor = (double)ViewConfiguration.get(context).getScaledHorizontalScrollFactor();
               verticalFactor = (double)ViewConfiguration.get(context).getScaledVerticalScrollFactor();
            } else {
               horizontalFactor = 48.0D;
               verticalFactor = 48.0D;
            }

            double scrollX = horizontalFactor * (double)-event.getAxisValue(MotionEvent.AXIS_HSCROLL, pointerIndex);
            double scrollY = verticalFactor * (double)-event.getAxisValue(MotionEvent.AXIS_VSCROLL, pointerIndex);
            packet.putDouble(scrollX);
            packet.putDouble(scrollY);
         } else {
            packet.putDouble(0.0D);
            packet.putDouble(0.0D);
         }

         // Offset from the start, so start (10,20) and current (15,18) give (5,-2).
         if (tracked) {
            float[] start = (float[])pointers.get(device);
            packet.putDouble((double)(position[0] - start[0]));
            packet.putDouble((double)(position[1] - start[1]));
         } else {
            packet.putDouble(0.0D);
            packet.putDouble(0.0D);
         }

         packet.putDouble(0.0D);
         packet.putDouble(0.0D);
         packet.putDouble(1.0D);
         packet.putDouble(0.0D);
         packet.putLong(0L);
         // Removing the entry on end or cancel lets the next down from this device start fresh.
         if (tracked && pointerChange == 9) {
            pointers.remove(device);
         }
      }
   }
}
