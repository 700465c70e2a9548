package unnamed;

/**
 * Closeable dispatcher whose close is redeclared abstract without throwing IOException.
 */
public abstract class ExecutorDispatcher extends Dispatcher implements java.io.Closeable {
    @Override
    public abstract void close();
}
