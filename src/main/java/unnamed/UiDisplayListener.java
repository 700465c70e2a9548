/*
 * Callbacks for when the Flutter UI is displayed and when it no longer is.
 */
package unnamed;

public interface UiDisplayListener {
    void onFlutterUiDisplayed();

    void onFlutterUiNoLongerDisplayed();
}
