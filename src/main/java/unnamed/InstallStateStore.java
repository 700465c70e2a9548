/*
 * Static entry point that takes a context and a compiled flag and returns nothing.
 */
package unnamed;

import android.content.Context;

public final class InstallStateStore {
    public static void saveState(Context context, boolean compiled) {
    }
}
