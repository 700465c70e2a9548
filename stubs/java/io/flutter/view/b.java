package io.flutter.view;

/** Stand-in for the R8-renamed Flutter AccessibilityBridge of this app's build. */
public class b {
}
