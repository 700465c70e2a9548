/*
 * Immutable result of an update check: success and update flags, the latest version code and name,
 * a download URL, a SHA-256 digest and release notes.
 */
package unnamed;

/** Outcome of the update check (TaskRunnable kind 1); error is null on success. */
public final class UpdateCheckResult {
    public final boolean ok;
    public final boolean hasUpdate;
    public final long latestCode;
    public final String latestName;
    public final String url;
    public final String sha256;
    public final String notes;
    public final String error;

    /**
     * Arguments map one to one onto the fields in declaration order; nothing is validated or
     * defaulted.
     */
    public UpdateCheckResult(boolean ok, boolean hasUpdate, long latestCode, String latestName, String url, String sha256, String notes, String error) {
        this.ok = ok;
        this.hasUpdate = hasUpdate;
        this.latestCode = latestCode;
        this.latestName = latestName;
        this.url = url;
        this.sha256 = sha256;
        this.notes = notes;
        this.error = error;
    }
}
