/*
 * Shared singleton that creates a segment from an id and its predecessor.
 */
package unnamed;

public final class SegmentFactory {
    public static final SegmentFactory INSTANCE = new SegmentFactory();

    public Object createSegment(long id, Segment prev) {
        return null;
    }
}
