package unnamed;

/**
 * Single-method interface whose get returns a raw Class object.
 */
public interface ClassProvider {
    Class get();
}
