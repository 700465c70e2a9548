/*
 * Abstract Segment subtype that adds no members.
 */
package unnamed;

public abstract class SegmentHead extends Segment {
}
