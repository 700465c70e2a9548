/*
 * Choreographer frame callback that reports a vsync to the host's target with the frame's
 * lateness, the host's frame interval and its frame id, then stores itself back on the host.
 */
package unnamed;

import android.view.Choreographer;

public final class VsyncFrameCallback implements Choreographer.FrameCallback {
   public final VsyncWaiter host;
   public long frameId;

   public VsyncFrameCallback(VsyncWaiter host, long frameId) {
      this.host = host;
      this.frameId = frameId;
   }

   @Override
   public final void doFrame(long frameTimeNanos) {
      long now = System.nanoTime();
      VsyncWaiter host = this.host;
      long delay = now - frameTimeNanos;
      // Clamped at zero when the frame time is ahead of now.
      if (delay < 0L) {
         delay = 0L;
      }

      long frameInterval = host.frameInterval;
      long frameId = this.frameId;
      host.vsyncTarget.onVsync(delay, frameInterval, frameId);
      host.frameCallback = this;
   }
}
