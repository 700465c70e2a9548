package androidx.window.sidecar;

import android.graphics.Rect;

/** Stand-in for androidx.window sidecar's SidecarDisplayFeature. */
public class SidecarDisplayFeature {
    public Rect getRect() {
        return null;
    }
}
