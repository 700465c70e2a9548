/*
 * Holds the state for hosting platform views on a Flutter engine: maps of views by id and by type,
 * pending add and remove lists, an overlay pool, and an accessibility delegate. The delegate's
 * bridge is set and cleared through the PlatformViewHost methods. The first host constructed
 * creates the shared SurfacePool, and later hosts reuse it.
 */
package unnamed;

import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceControl;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.ArrayList;
import java.util.HashSet;

public final class SurfaceViewHost implements PlatformViewHost {
    public PlatformBridge bridge;
    public Renderer renderer;
    public FlutterViewHost engine;
    public ViewPool textures;
    public FlutterJNI flutterJni = null;
    public Surface surface = null;
    public SurfaceControl surfaceControl = null;
    public final HashSet attachedViews = new HashSet();
    public final ViewPool overlayPool = new ViewPool(20, this);
    public final AccessibilityDelegate accessibilityDelegate = new AccessibilityDelegate();
    public final SparseArray viewsById = new SparseArray();
    public final SparseArray viewsByType = new SparseArray();
    public final ArrayList pendingViews = new ArrayList();
    public final ArrayList pendingRemovals = new ArrayList();

    public SurfaceViewHost() {
        // The static pool is created only when none exists yet, so every later host shares the
        // first one.
        if (SurfacePool.instance == null) {
            SurfacePool.instance = new SurfacePool(10);
        }
    }

    @Override // unnamed.PlatformViewHost
    public final void clearAccessibilityDelegate() {
        this.accessibilityDelegate.bridge = null;
    }

    @Override // unnamed.PlatformViewHost
    public final boolean isViewAttached(int viewId) {
        // Reports every id as not attached, whatever the maps hold.
        return false;
    }

    @Override // unnamed.PlatformViewHost
    public final void releaseView(int viewId) {
        // releaseView returns at once when no view is registered under the id.
        if (this.viewsById.get(viewId) == null) {
            return;
        }
        Checks.unreachable();
    }

    @Override // unnamed.PlatformViewHost
    public final void setAccessibilityDelegate(io.flutter.view.AccessibilityBridge accessibilityBridge) {
        this.accessibilityDelegate.bridge = accessibilityBridge;
    }
}
