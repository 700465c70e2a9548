package unnamed;

import java.util.AbstractList;

/**
 * Read-only list base: subclasses supply getSize and get, and size() reports getSize.
 */
public abstract class AbstractReadOnlyList extends AbstractList {
    public abstract int getSize();

    @Override
    public int size() {
        return getSize();
    }
}
