/*
 * Manages platform views by id (attachment check and release) and sets or clears an accessibility
 * delegate.
 */
package unnamed;

public interface PlatformViewHost {
    void clearAccessibilityDelegate();

    boolean isViewAttached(int viewId);

    void releaseView(int viewId);

    void setAccessibilityDelegate(io.flutter.view.AccessibilityBridge accessibilityBridge);
}
