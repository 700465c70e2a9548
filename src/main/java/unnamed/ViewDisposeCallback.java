/*
 * The displayed event is ignored; all work happens when display stops, in the order unregister,
 * callback, then surface teardown on the view.
 */
package unnamed;

// Когда Flutter UI перестаёт отображаться: отписываемся от renderer'а,
// вызываем колбэк и освобождаем surface.
public final class ViewDisposeCallback implements UiDisplayListener {
    public final FlutterViewHost view;
    public final io.flutter.embedding.engine.renderer.FlutterRenderer renderer;
    public final DisposeCallback onDisposed;

    public ViewDisposeCallback(FlutterViewHost view, io.flutter.embedding.engine.renderer.FlutterRenderer renderer, DisposeCallback onDisposed) {
        this.view = view;
        this.renderer = renderer;
        this.onDisposed = onDisposed;
    }

    @Override
    public final void onFlutterUiDisplayed() {
    }

    @Override
    public final void onFlutterUiNoLongerDisplayed() {
        // Removed first, so this listener does not run again for later events.
        this.renderer.flutterJNI.removeIsDisplayingFlutterUiListener(this);
        this.onDisposed.run();
        FlutterViewHost view = this.view;
        // Teardown runs only when the view's active surface is not a RenderSurface.
        if (!(view.activeSurface instanceof RenderSurface)) {
            RenderSurface renderSurface = view.renderSurface;
            if (renderSurface != null) {
                renderSurface.detach();
                // Re-reads the field after detach and closes and removes the surface only if it is
                // still set; clearing it lets later calls skip this block.
                RenderSurface currentSurface = view.renderSurface;
                if (currentSurface != null) {
                    currentSurface.resource.close();
                    view.removeView(view.renderSurface);
                    view.renderSurface = null;
                }
            }
        }
    }
}
