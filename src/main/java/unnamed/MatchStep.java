package unnamed;

/** Kotlin MatchResult::next as a function: the match after the given one, or null. */
public final class MatchStep implements ValueSelector {
    public static final MatchStep INSTANCE = new MatchStep();

    @Override
    public Object invoke(Object match) {
        return ((RegexMatch) match).next();
    }
}
