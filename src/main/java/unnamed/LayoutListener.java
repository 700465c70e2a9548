/*
 * Untyped callback that accepts a layout object.
 */
package unnamed;

public interface LayoutListener {
    void accept(Object layout);
}
