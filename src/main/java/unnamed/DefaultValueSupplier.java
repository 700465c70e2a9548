package unnamed;

/**
 * Each invoke call joins the current Defaults2.values into a string.
 */
public final class DefaultValueSupplier implements ClickCallback {
    @Override
    public final Object invoke() {
        return ArrayUtils.joinToString(Defaults2.values);
    }
}
