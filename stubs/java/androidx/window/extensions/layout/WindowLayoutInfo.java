package androidx.window.extensions.layout;

/** Stand-in for androidx.window.extensions' WindowLayoutInfo; used only as a type. */
public class WindowLayoutInfo {
}
