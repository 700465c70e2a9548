/*
 * Window-insets listener that maps the current system-bar insets onto the view's top and bottom
 * padding each time insets are applied.
 */
package unnamed;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.galvatra.child.control.RestrictionAccessibilityService;

/** Keeps the overlay content clear of the status and navigation bars; the side padding stays. */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final RestrictionAccessibilityService service;

    public InsetsListener(RestrictionAccessibilityService service) {
        this.service = service;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        // API 30 and up read typed system-bar insets; older versions use the system-window inset
        // getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
            // A 24px status bar and 48px navigation bar give top padding 24 and bottom 48, with
            // left and right unchanged.
            view.setPadding(view.getPaddingLeft(), bars.top, view.getPaddingRight(), bars.bottom);
        } else {
            view.setPadding(view.getPaddingLeft(), insets.getSystemWindowInsetTop(), view.getPaddingRight(), insets.getSystemWindowInsetBottom());
        }
        // The insets are returned unchanged, without being marked consumed.
        return insets;
    }
}
