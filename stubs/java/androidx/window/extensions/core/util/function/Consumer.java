package androidx.window.extensions.core.util.function;

/** Stand-in for androidx.window.extensions.core's Consumer. */
public interface Consumer<T> {
    void accept(T t);
}
