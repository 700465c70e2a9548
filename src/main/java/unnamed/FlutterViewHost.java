package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * FrameLayout subclass built from a Context, holding an active surface and a render surface.
 */
public class FlutterViewHost extends FrameLayout {
    public Object activeSurface;
    public RenderSurface renderSurface;

    public FlutterViewHost(Context context) {
        super(context);
    }

    public void setWindowInfoListenerDisplayFeatures(WindowLayout layout) {
    }
}
