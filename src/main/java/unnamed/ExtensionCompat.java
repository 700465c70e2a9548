package unnamed;

import android.app.Activity;
import android.os.IBinder;

/**
 * ExtensionInterface implementation with hooks for a callback, window-token registration, and
 * activity removal.
 */
public class ExtensionCompat implements ExtensionInterface {
    public void setCallback(IndexedCallback callback) {
    }

    public void registerWindowToken(IBinder token, Activity activity) {
    }

    public void removeActivity(Activity activity) {
    }
}
