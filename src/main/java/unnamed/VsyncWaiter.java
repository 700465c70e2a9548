/*
 * Holds a frame interval, a FlutterJNI target and a frame callback as public fields.
 */
package unnamed;

import io.flutter.embedding.engine.FlutterJNI;

public class VsyncWaiter {
    public long frameInterval;
    public FlutterJNI vsyncTarget;
    public VsyncFrameCallback frameCallback;
}
