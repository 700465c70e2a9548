/*
 * Static helpers over newer Android window APIs. Four read the rounded corner at one screen
 * position from window insets, and one applies a surface transaction on the next draw of an
 * attached surface control.
 */
package unnamed;

import android.view.AttachedSurfaceControl;
import android.view.RoundedCorner;
import android.view.SurfaceControl;
import android.view.WindowInsets;

public abstract class RoundedCornerUtils {
   public static final RoundedCorner getTopLeftCorner(WindowInsets insets) {
      // The result is null when the display reports no corner at that position.
      return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
   }

   public static final void applyTransaction(AttachedSurfaceControl control, SurfaceControl.Transaction transaction) {
      control.applyTransactionOnDraw(transaction);
   }

   public static final RoundedCorner getTopRightCorner(WindowInsets insets) {
      return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
   }

   public static final RoundedCorner getBottomRightCorner(WindowInsets insets) {
      return insets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT);
   }

   public static final RoundedCorner getBottomLeftCorner(WindowInsets insets) {
      return insets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT);
   }
}
