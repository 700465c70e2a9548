/*
 * Two-argument function that produces a value from its inputs.
 */
package unnamed;

public interface Operation {
    Object generate(Object first, Object second);
}
