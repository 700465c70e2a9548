/*
 * Base node with a single untyped child reference.
 */
package unnamed;

public class Node {
    public Object child;
}
