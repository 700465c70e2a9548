/*
 * Immutable tamper record holding a timestamp, a kind and a detail string, all set at
 * construction.
 */
package unnamed;

/** 一条篡改记录（tamper_log 的一项） */
public final class TamperEvent {
    public final long ts;
    public final String kind;
    public final String detail;

    public TamperEvent(long ts, String kind, String detail) {
        this.ts = ts;
        this.kind = kind;
        this.detail = detail;
    }
}
