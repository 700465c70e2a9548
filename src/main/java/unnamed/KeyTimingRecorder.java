/*
 * Callback that records whether a key event was handled, together with its timing values.
 */
package unnamed;

public interface KeyTimingRecorder {
    void record(boolean handled, Long startedAt, Long timestamp, long eventTime);
}
