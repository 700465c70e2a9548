package io.flutter.embedding.engine.renderer;

import io.flutter.embedding.engine.FlutterJNI;

/** Stand-in for the R8-renamed Flutter FlutterRenderer of this app's build; field a is its FlutterJNI. */
public class e {
    public FlutterJNI a;
}
