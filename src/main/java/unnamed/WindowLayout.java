/*
 * Built from a list of display features, which the constructor does not keep.
 */
package unnamed;

import java.util.List;

public final class WindowLayout {
    public WindowLayout(List displayFeatures) {
    }
}
