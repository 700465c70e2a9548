/*
 * Wraps a zero-argument callback: invoking it casts the owner's target to ActionTarget, passes it
 * the stored action, and returns Unit.INSTANCE.
 */
package unnamed;

public final class ActionInvoker extends AbstractFunction implements ClickCallback {
    public final ActionOwner owner;
    public final DelegatingConsumer action;

    public ActionInvoker(ActionOwner actionOwner, DelegatingConsumer delegatingConsumer) {
        super(0);
        this.owner = actionOwner;
        this.action = delegatingConsumer;
    }

    @Override
    public final Object invoke() {
        ((ActionTarget) this.owner.target).perform(this.action);
        return Unit.INSTANCE;
    }
}
