/*
 * Holds a static atomic field updater for a next link.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class SegmentLinkFields {
    public static AtomicReferenceFieldUpdater nextUpdater;
}
