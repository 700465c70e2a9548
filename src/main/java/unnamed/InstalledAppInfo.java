package unnamed;

/** One launchable app for getInstalledApps: package, label, icon (base64 PNG or "") and system flag. */
public final class InstalledAppInfo {
    public final String packageName;
    public final String label;
    public final String icon;
    public final boolean system;

    public InstalledAppInfo(String packageName, String label, String icon, boolean system) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
        this.system = system;
    }
}
