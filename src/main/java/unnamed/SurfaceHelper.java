/*
 * Static helpers: one creates an empty WindowInsets builder, and one sets a surface's layer to
 * 1000 in a given transaction.
 */
package unnamed;

import android.view.SurfaceControl;
import android.view.WindowInsets;

public abstract class SurfaceHelper {
   public static WindowInsets.Builder newInsetsBuilder() {
      return new WindowInsets.Builder();
   }

   public static void setLayer(SurfaceControl.Transaction transaction, SurfaceControl surfaceControl) {
      transaction.setLayer(surfaceControl, 1000);
   }
}
