/*
 * Boxed copy of the device's Android SDK level, read once when the class loads.
 */
package unnamed;

import android.os.Build;

public final class SdkVersion {
    public static final Integer value = Build.VERSION.SDK_INT;
}
