package unnamed;

/** Holder of the listener that WordPackDownloader kind 0 hands a value to. */
public final class DeliveryQueue {
    public final ResultListener listener;

    public DeliveryQueue(ResultListener listener) {
        this.listener = listener;
    }
}
