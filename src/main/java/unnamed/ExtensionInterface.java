package unnamed;

/**
 * Empty interface that ExtensionCompat implements; it declares no methods.
 */
public interface ExtensionInterface {
}
