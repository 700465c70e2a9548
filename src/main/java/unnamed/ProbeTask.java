/*
 * Zero-argument callback with two tasks chosen by kind. Kind 0 uses the target's class loader to
 * check that WindowExtensionsProvider declares a public getWindowExtensions returning
 * WindowExtensions, and answers with a Boolean. Any other kind packs the target version into one
 * BigInteger. Every throwable raised is rethrown unchanged through rethrow, checked exceptions
 * included.
 */
package unnamed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;

public final class ProbeTask extends AbstractFunction implements ClickCallback {
    public final int kind;
    public final Object target;

    public ProbeTask(int kind, Object target) {
        super(0);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                try {
                    Class<?> providerClass = ((ExtensionLoader) this.target).classLoader.loadClass("androidx.window.extensions.WindowExtensionsProvider");
                    providerClass.getClass();
                    Method declaredMethod = providerClass.getDeclaredMethod("getWindowExtensions", new Class[0]);
                    Class<?> extensionsClass = ((ExtensionLoader) this.target).classLoader.loadClass("androidx.window.extensions.WindowExtensions");
                    extensionsClass.getClass();
                    declaredMethod.getClass();
                    boolean matches = false;
                    // Both the exact return type and public access are required; a missing class
                    // or method throws instead of answering false.
                    if (declaredMethod.getReturnType().equals(extensionsClass) && Modifier.isPublic(declaredMethod.getModifiers())) {
                        matches = true;
                    }
                    return Boolean.valueOf(matches);
                } catch (Throwable th) {
                    throw rethrow(th);
                }
            default:
                try {
                    SemanticVersion version = (SemanticVersion) this.target;
                    long major = version.major;
                    long minor = version.minor;
                    long patch = version.patch;
                    // The shifts give major·2^64 + minor·2^32 + patch when minor and patch fit in
                    // 32 bits, e.g. 1.2.3 becomes 18446744082299486211.
                    return BigInteger.valueOf(major).shiftLeft(32).or(BigInteger.valueOf(minor)).shiftLeft(32).or(BigInteger.valueOf(patch));
                } catch (Throwable th) {
                    throw rethrow(th);
                }
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
