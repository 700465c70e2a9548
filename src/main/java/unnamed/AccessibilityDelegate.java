package unnamed;

/**
 * Final holder with one public, mutable Flutter AccessibilityBridge reference.
 */
public final class AccessibilityDelegate {
    public io.flutter.view.AccessibilityBridge bridge;
}
