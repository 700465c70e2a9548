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
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= 30) {
            Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), bars.top, v.getPaddingRight(), bars.bottom);
        } else {
            v.setPadding(v.getPaddingLeft(), insets.getSystemWindowInsetTop(), v.getPaddingRight(), insets.getSystemWindowInsetBottom());
        }
        return insets;
    }
}
