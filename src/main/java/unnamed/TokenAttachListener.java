/*
 * Receives a view's window attach and detach callbacks; its constructor takes an ExtensionCompat
 * and an Activity.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

public final class TokenAttachListener implements View.OnAttachStateChangeListener {
    public TokenAttachListener(ExtensionCompat extension, Activity activity) {
    }

    @Override
    public void onViewAttachedToWindow(View view) {
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
    }
}
