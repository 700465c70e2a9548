/*
 * Click handler that records its option index as the service's selection and then redraws the
 * overlay.
 */
package unnamed;

import com.galvatra.child.control.RestrictionAccessibilityService;

/** Option tap (kind 0 landscape, 1 portrait): selects the option and redraws. */
public final class OptionClick implements ClickCallback {
    public final RestrictionAccessibilityService service;
    public final int index;

    public OptionClick(RestrictionAccessibilityService service, int index, int kind) {
        this.service = service;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        this.service.selectedIndex = this.index;
        // render runs after the index is assigned, so the redraw shows the new selection.
        this.service.render();
        // Returns Unit because ClickCallback.invoke must return a value.
        return Unit.INSTANCE;
    }
}
