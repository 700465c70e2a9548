/*
 * Value class compared by all four fields, so two figures with equal type, values, labels and
 * question are interchangeable in sets and as map keys.
 */
package unnamed;

import java.util.List;
import java.util.Objects;

/** A shape drawn beside a math question (ShapeView): type, sizes, their labels and what is asked. */
public final class Figure {
    public final String type;
    public final String question;
    /**
     * Both lists are stored as passed, not copied, so changing them later changes equality and
     * hash codes.
     */
    public final List values;
    public final List labels;

    /**
     * The constructor takes type, values, labels, question, which differs from the field
     * declaration order.
     */
    public Figure(String type, List values, List labels, String question) {
        this.type = type;
        this.values = values;
        this.labels = labels;
        this.question = question;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Figure)) return false;
        Figure f = (Figure) other;
        // Objects.equals allows any field to be null. List equality is element-wise, so equal
        // contents in different List classes still match.
        return Objects.equals(type, f.type) && Objects.equals(values, f.values) && Objects.equals(labels, f.labels) && Objects.equals(question, f.question);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, values, labels, question);
    }

    @Override
    public String toString() {
        return "Figure(type=" + type + ", values=" + values + ", labels=" + labels + ", question=" + question + ")";
    }
}
