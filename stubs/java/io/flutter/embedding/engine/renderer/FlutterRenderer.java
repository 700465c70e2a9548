package io.flutter.embedding.engine.renderer;

import io.flutter.embedding.engine.FlutterJNI;

/** Stand-in for Flutter's FlutterRenderer, holding its FlutterJNI. */
public class FlutterRenderer {
    public FlutterJNI flutterJNI;
}
