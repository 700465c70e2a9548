package unnamed;

/**
 * Interface with no members, so any class may implement it.
 */
public interface CallbackExecutor {
}
