package unnamed;

/** Kotlin Function1 used as a sort key selector (compareBy). */
public interface ValueSelector {
    Object invoke(Object value);
}
