/*
 * A read-only view of the elements of source from offset up to size, which reads each element from
 * source on demand.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public final class SubListView extends AbstractReadOnlyList implements RandomAccess {
    public final AbstractReadOnlyList source;
    public final int offset;
    public final int size;

    public SubListView(AbstractReadOnlyList source, int offset, int end) {
        this.source = source;
        this.offset = offset;
        IoUtils.checkRange(offset, end, source.getSize());
        this.size = end - offset;
    }

    @Override
    public final int getSize() {
        return this.size;
    }

    @Override
    public final Object get(int index) {
        int size = this.size;
        if (index >= 0 && index < size) {
            // The view's index maps to source index offset + index, so with offset 2, get(1) reads
            // source.get(3).
            return this.source.get(this.offset + index);
        }
        BoundsErrors.indexOutOfBounds("index: ", index, ", size: ", size);
        return null;
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        IoUtils.checkRange(fromIndex, toIndex, this.size);
        int offset = this.offset;
        // The new view wraps the original source, not this view, so the offsets add: a view at
        // offset 2 asked for subList(1, 3) covers source indexes 3 to 5.
        return new SubListView(this.source, fromIndex + offset, offset + toIndex);
    }
}
