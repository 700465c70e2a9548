/*
 * Static wrapper over Window.setDecorFitsSystemWindows, an API 30 window call.
 */
package unnamed;

import android.view.Window;

public final class DecorFitsSystemWindows {
    public static void apply(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
