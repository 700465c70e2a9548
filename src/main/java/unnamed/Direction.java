/*
 * Enum with two constants, TOP_DOWN and BOTTOM_UP, and an empty constructor.
 */
package unnamed;

public enum Direction {
    TOP_DOWN,
    BOTTOM_UP;

    Direction() {
    }
}
