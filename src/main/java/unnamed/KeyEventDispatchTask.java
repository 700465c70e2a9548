/*
 * Runnable that passes one key press to the timing recorder when it runs. It sends false, the
 * press state's start time, the timestamp captured at construction and the event's own time.
 */
package unnamed;

import android.view.KeyEvent;

public final class KeyEventDispatchTask implements Runnable {
   public final int mode;
   public final KeyTimingRecorder target;
   public final KeyPressState state;
   public final long timestamp;
   public final KeyEvent event;

   public KeyEventDispatchTask(KeyTimingRecorder target, KeyPressState state, long timestamp, KeyEvent event, int mode) {
      this.mode = mode;
      this.target = target;
      this.state = state;
      this.timestamp = timestamp;
      this.event = event;
   }

   @Override
   public final void run() {
      Long boxedTimestamp;
      KeyEvent event;
      long eventTime;
      int mode;
      KeyPressState state;
      Long startedAt;
      mode = this.mode;
      event = this.event;
      long timestamp = this.timestamp;
      // startedAt is read from the shared press state only when run executes, so it reflects that
      // state at run time, not at construction.
      state = this.state;
      // Both branches pass identical arguments, so mode does not change what is recorded.
      switch(mode) {
         case 0:
            startedAt = state.startedAt;
            boxedTimestamp = timestamp;
            eventTime = event.getEventTime();
            this.target.record(false, startedAt, boxedTimestamp, eventTime);
            return;
         default:
            startedAt = state.startedAt;
            boxedTimestamp = timestamp;
            eventTime = event.getEventTime();
            target.record(false, startedAt, boxedTimestamp, eventTime);
            return;
      }
   }
}
