package unnamed;

/**
 * Holder with one public, mutable ClassLoader field.
 */
public class ExtensionLoader {
    public ClassLoader classLoader;
}
