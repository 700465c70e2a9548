/*
 * Android View subclass that holds an ImageReader resource and offers a detach hook.
 */
package unnamed;

import android.content.Context;
import android.media.ImageReader;
import android.view.View;

public class RenderSurface extends View {
    public ImageReader resource;

    public RenderSurface(Context context) {
        super(context);
    }

    public void detach() {
    }
}
