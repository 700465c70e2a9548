/*
 * Static mapping from a Context and a WindowLayoutInfo to a WindowLayout that returns null.
 */
package unnamed;

import android.content.Context;
import androidx.window.extensions.layout.WindowLayoutInfo;

public final class WindowLayoutMapper {
    public static WindowLayout toWindowLayout(Context context, WindowLayoutInfo info) {
        return null;
    }
}
