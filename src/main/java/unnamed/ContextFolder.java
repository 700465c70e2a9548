package unnamed;

/**
 * Operation implementation constructed with an int kind, implementing generate(a, b).
 */
public final class ContextFolder implements Operation {
    public ContextFolder(int kind) {
    }

    @Override
    public Object generate(Object a, Object b) {
        return null;
    }
}
