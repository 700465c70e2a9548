package unnamed;

public final class Defaults2 {
    // The pieces of the official signing certificate's hash are not in the tree; none is invented.
    public static String[] values = new String[0];
    public static LazyValue officialHash = new LazyValue(new DefaultValueSupplier());
}
