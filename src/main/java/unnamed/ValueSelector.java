package unnamed;

/** Kotlin Function1: a sort key selector (compareBy) or a filter predicate. */
public interface ValueSelector {
    Object invoke(Object value);
}
