/*
 * Runnable bound to an accessibility service that either removes the overlay or goes to the home
 * screen, chosen by kind.
 */
package unnamed;

import android.accessibilityservice.AccessibilityService;

import com.galvatra.child.control.RestrictionAccessibilityService;

/** kind 0 and 2: remove the overlay; kind 1: go to the home screen. */
public final class DelayedAction implements Runnable {
    public final RestrictionAccessibilityService service;
    public final int kind;

    public DelayedAction(RestrictionAccessibilityService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Only kind 1 navigates home; every other kind, including unlisted ones, removes the
        // overlay.
        if (this.kind == 1) {
            this.service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
        } else {
            this.service.removeOverlay();
        }
    }
}
