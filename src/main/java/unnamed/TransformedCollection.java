/*
 * A Sequence that keeps a source and a transformer as untyped objects; every iterator call returns
 * a new MappingIterator built from this sequence.
 */
package unnamed;

import java.util.Iterator;

/** Kotlin TransformingSequence: the source's items passed through the transformer. */
public final class TransformedCollection implements Sequence {
    public final Object source;
    public final Object transformer;

    public TransformedCollection(Object source, Object transformer) {
        this.source = source;
        this.transformer = transformer;
    }

    @Override
    public Iterator iterator() {
        return new MappingIterator(this);
    }
}
