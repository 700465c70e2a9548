package unnamed;

/**
 * Plain holder exposing one public mutable Object field named target.
 */
public class ActionOwner {
    public Object target;
}
