/*
 * Abstract segment with a numeric id that can report its removal and remove itself.
 */
package unnamed;

public abstract class Segment {
    public long id;

    public abstract boolean isRemoved();

    public abstract void remove();
}
