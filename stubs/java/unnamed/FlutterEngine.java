package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Flutter's FlutterEngine: no Dart runs; it holds the method channels by name. */
public final class FlutterEngine {
    public final Map<String, MethodChannel> channels = new HashMap<>();
}
