package io.flutter.embedding.engine;

import unnamed.UiDisplayListener;

/** Stand-in for Flutter's FlutterJNI (engine bridge); only the members this app's code names. */
public class FlutterJNI {
    public void removeIsDisplayingFlutterUiListener(UiDisplayListener listener) {
    }

    public void onVsync(long frameDelayNanos, long refreshPeriodNanos, long cookie) {
    }
}
