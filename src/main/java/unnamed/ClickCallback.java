package unnamed;

/**
 * No-argument callback whose invoke returns an Object, as ButtonAction returns Unit.INSTANCE.
 */
public interface ClickCallback {
    Object invoke();
}
