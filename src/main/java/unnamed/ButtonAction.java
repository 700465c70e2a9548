/*
 * Click callback bound to an accessibility service. invoke chooses between home navigation and
 * answer submission by kind and returns Unit.
 */
package unnamed;

import android.accessibilityservice.AccessibilityService;

import com.galvatra.child.control.RestrictionAccessibilityService;

/** kind 0 and 3: submit the answer; kind 1 and 2: "回到桌面", go to the home screen. */
public final class ButtonAction implements ClickCallback {
    public final RestrictionAccessibilityService service;
    public final int kind;

    public ButtonAction(RestrictionAccessibilityService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Any kind other than 1 or 2 falls through to submitAnswer, so an unlisted kind such as 5
        // also submits.
        if (this.kind == 1 || this.kind == 2) {
            this.service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
        } else {
            this.service.submitAnswer();
        }
        // Unit.INSTANCE satisfies the Object-returning ClickCallback contract.
        return Unit.INSTANCE;
    }
}
