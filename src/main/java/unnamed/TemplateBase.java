package unnamed;

/** Base of a function reference: keeps the bound receiver; the other arguments only describe it. */
public abstract class TemplateBase {
    public final Object receiver;

    public TemplateBase(int arity, Object receiver, Class owner, String name, String signature, int flags, int unused) {
        this.receiver = receiver;
    }
}
