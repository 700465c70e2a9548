/*
 * Abstract subclass of Dispatcher that adds no members of its own.
 */
package unnamed;

public abstract class BaseDispatcher extends Dispatcher {
}
