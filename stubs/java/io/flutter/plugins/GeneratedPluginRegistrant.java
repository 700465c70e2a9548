package io.flutter.plugins;

import unnamed.FlutterEngine;

/** Stand-in for the registrant that the Flutter tool generates; this app's Dart side names no plugins. */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine engine) {
    }
}
