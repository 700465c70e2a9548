/*
 * Static helper whose single method takes an index and a size, each with a label.
 */
package unnamed;

public final class BoundsErrors {
    public static void indexOutOfBounds(String label, int index, String sizeLabel, int size) {
    }
}
