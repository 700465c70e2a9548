package unnamed;

/**
 * Abstract dispatcher: subclasses run a Runnable block for a given ExecutionContext.
 */
public abstract class Dispatcher {
    public abstract void dispatch(ExecutionContext context, Runnable block);
}
