package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Flutter's MethodChannel. invokeMethod plays the Dart side's call: it is delivered
 * on the main thread, and a thrown exception answers error("error", message), as Flutter does.
 */
public final class MethodChannel {
    public final String name;
    private MethodCallHandler handler;

    public MethodChannel(FlutterEngine engine, String name) {
        this.name = name;
        engine.channels.put(name, this);
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
    }

    public void invokeMethod(String method, Object arguments, MethodResult result) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (handler == null) {
                result.notImplemented();
                return;
            }
            try {
                handler.onMethodCall(new MethodCall(method, arguments), result);
            } catch (Exception e) {
                result.error("error", e.getMessage(), null);
            }
        });
    }
}
