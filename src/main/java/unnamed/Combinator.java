/*
 * Two-argument operation whose generate behaviour is picked by kind, exposed as five shared
 * instances. Kind 0 and any unknown kind combine an ExecutionContext with a ContextElement through
 * plus. The other kinds return their first argument or null and only cast the second, so passing
 * the wrong types fails with ClassCastException.
 */
package unnamed;

public final class Combinator extends AbstractFunction implements Operation {
    public final int kind;

    public Combinator(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object generate(Object first, Object second) {
        Object result;
        switch (this.kind) {
            case 0:
                result = ((ExecutionContext) first).plus((ContextElement) second);
                break;
            case 1:
                ((Boolean) first).booleanValue();
                ContextElement element = (ContextElement) second;
                result = first;
                break;
            case 2:
                element = (ContextElement) second;
                result = first;
                break;
            case 3:
                // NULL_RESULT accepts only a null first argument. Anything else goes to
                // Checks.unreachable.
                if (first == null) {
                    element = (ContextElement) second;
                } else {
                    Checks.unreachable();
                }
                result = null;
                break;
            case 4:
                // The first argument must be a Marker or null; it is returned as is.
                Marker marker = (Marker) first;
                element = (ContextElement) second;
                result = marker;
                break;
            default:
                result = ((ExecutionContext) first).plus((ContextElement) second);
                break;
        }
        return result;
    }

    public static final Combinator APPLY;
    public static final Combinator BOOLEAN_VALUE;
    public static final Combinator FIRST_ARGUMENT;
    public static final Combinator NULL_RESULT;
    public static final Combinator CAST_RESULT;

    static {
        APPLY = new Combinator(2, 0);
        BOOLEAN_VALUE = new Combinator(2, 1);
        FIRST_ARGUMENT = new Combinator(2, 2);
        NULL_RESULT = new Combinator(2, 3);
        CAST_RESULT = new Combinator(2, 4);
    }
}
