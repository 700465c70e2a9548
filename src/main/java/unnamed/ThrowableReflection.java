/*
 * Looks up Throwable.addSuppressed once, during class initialization, and keeps the Method, or
 * null when the lookup throws NoSuchMethodException.
 */
package unnamed;

import java.lang.reflect.Method;

public final class ThrowableReflection {
    public static final Method addSuppressedMethod = find();

    private static Method find() {
        try {
            return Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
