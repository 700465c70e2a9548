package unnamed;

/** Outcome of a config import (ConfigImportTask kind 0); error is null on success. */
public final class ImportOutcome {
    public final boolean ok;
    public final int keys;
    public final int apps;
    public final String error;

    public ImportOutcome(boolean ok, int keys, int apps, String error) {
        this.ok = ok;
        this.keys = keys;
        this.apps = apps;
        this.error = error;
    }
}
