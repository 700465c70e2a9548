/*
 * Click listener that runs its stored callback each time the view is clicked, whatever the mode
 * value.
 */
package unnamed;

import android.view.View;

import com.galvatra.child.control.RestrictionAccessibilityService;

public final class RestrictionClickListener implements View.OnClickListener {
   public final int mode;
   public final ClickCallback action;

   public RestrictionClickListener(ClickCallback action, int mode) {
      this.mode = mode;
      this.action = action;
   }

   @Override
   public final void onClick(View view) {
      RestrictionAccessibilityService service;
      ClickCallback action;
      service = RestrictionAccessibilityService.instance;
      action = this.action;
      action.invoke();
   }
}
