/*
 * Named symbol token whose toString wraps the symbol in angle brackets, so "x" prints as <x>.
 */
package unnamed;

public final class MarkerToken {
    public final String symbol;

    public MarkerToken(String symbol, int tag) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return "<" + symbol + ">";
    }
}
