/*
 * Holds a static instance slot plus untyped events-by-id and pending-id fields.
 */
package unnamed;

public final class MotionEventStore {
    public static MotionEventStore instance;
    public Object eventsById;
    public Object pendingIds;

    public MotionEventStore(int capacity) {
    }
}
