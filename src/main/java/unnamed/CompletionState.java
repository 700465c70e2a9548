package unnamed;

/**
 * State view exposing its current StateNode and whether it is active.
 */
public interface CompletionState {
    StateNode getValue();

    boolean isActive();
}
