/*
 * Immutable rule record whose constructor takes the interval first, then package name, then label.
 */
package unnamed;

/** 受控应用规则：包名、显示名与弹题间隔（分钟） */
public final class AppRule {
    public final int intervalMin;
    public final String pkg;
    public final String label;

    public AppRule(int intervalMin, String pkg, String label) {
        this.intervalMin = intervalMin;
        this.pkg = pkg;
        this.label = label;
    }
}
